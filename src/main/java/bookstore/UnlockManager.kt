/*
 * Runs only local checks against the books from CourseManager and reports the outcome on the UI
 * thread; it never contacts a store itself.
 */
package bookstore

import android.app.Activity

/**
 * Checks a purchase request of book units before it goes to the store: the product must be one of
 * a book's own products, and every unit id must belong to that book.
 */
class UnlockManager(private val activity: Activity) {

    interface UnlockCallback {
        fun onError()
        fun onSuccess()
    }

    fun unlockTopics(productId: String?, topicIds: List<String>?, callback: UnlockCallback) {
        val manager = CourseManager.getInstance()
        val book = manager.getBooks().firstOrNull { book ->
            productId != null && (book.bundleProductId == productId ||
                    book.bundleProductIds?.containsValue(productId) == true ||
                    book.topics?.any { it.productId == productId } == true)
        }
        // Requested ids are matched against each unit's id field as text, not against its topicId.
        val bookTopicIds = book?.topics?.mapNotNull { it.id?.toString() } ?: emptyList()
        // An unknown product, or a null or empty id list, is an error.
        val valid = book != null && !topicIds.isNullOrEmpty() && bookTopicIds.containsAll(topicIds)
        activity.runOnUiThread {
            if (valid) callback.onSuccess() else callback.onError()
        }
    }
}
