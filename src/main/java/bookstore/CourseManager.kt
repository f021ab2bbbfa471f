/*
 * Parses the store's books from Firebase remote config on every getInstance call and answers
 * lookups on that snapshot: books by publisher id, ignoring case, units by topic id, single and
 * bundle product ids, and paywall wording found by building a string resource name from the
 * publisher and unit ids.
 */
package bookstore

import books.BookData
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import ui.TopicData
import ui.TopicItem
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory

/**
 * The books sold in the store, read from the remote config ("book_store_config": a list of
 * books, each with its bundle product and its units).
 */
class CourseManager private constructor() {
    private var books: List<BookData> = emptyList()

    private fun load() {
        val remoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
        val json = remoteConfig?.getString(CONFIG_KEY)
        // A missing remote config, a missing key or an empty string all give no books.
        books = if (json.isNullOrEmpty()) {
            emptyList()
        } else {
            // Malformed JSON gives an empty list instead of an exception, and Gson's null result
            // for a JSON null also becomes empty.
            try {
                GsonFactory.get().fromJson<List<BookData>>(json, object : TypeToken<List<BookData>>() {}.type)
                    ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    fun getBooks(): List<BookData> = books

    fun getBookData(publisherId: String): BookData? {
        // With duplicate publishers the first one wins; a book with a null publisher id never
        // matches, since the argument is non-null.
        return books.firstOrNull { it.publisherId.equals(publisherId, ignoreCase = true) }
    }

    fun getTopicData(publisherId: String?, topicId: String?): TopicData? {
        val book = publisherId?.let { getBookData(it) } ?: return null
        val topics = book.topics ?: emptyList()
        // TopicData gets the found unit plus every unit of its book.
        val topic = topics.firstOrNull { it.topicId == topicId } ?: return null
        return TopicData(topic, topics)
    }

    fun getSingleProductId(topicData: TopicData?, bookData: BookData?): String? {
        if (bookData == null) return null
        return topicData?.getTopic()?.productId
    }

    fun getBundleProductId(bookData: BookData?): String? {
        return bookData?.bundleProductId
    }

    /** The products sold one by one for this publisher's book, without the bundle. */
    fun getProductIds(publisherId: String?, bookData: BookData?): MutableList<String> {
        // The book must belong to the publisher asked for; two null ids count as equal here.
        if (bookData == null || !bookData.publisherId.equals(publisherId, ignoreCase = true)) {
            return mutableListOf()
        }
        // Units without a product id are skipped, and a product shared by several units appears
        // once, in first-seen order.
        return bookData.topics?.mapNotNull { it.productId }?.distinct()?.toMutableList() ?: mutableListOf()
    }

    fun getProductIdForTopic(topicId: String?, bookData: BookData?): String? {
        return bookData?.topics?.firstOrNull { it.topicId == topicId }?.productId
    }

    /** Every unit of the publisher's book, the given one chosen. */
    fun getTopicItems(publisherId: String?, topicId: String?): MutableList<TopicItem> {
        val book = publisherId?.let { getBookData(it) } ?: return mutableListOf()
        val items = book.topics?.toMutableList() ?: mutableListOf()
        // Changes selected on the book's own unit objects; with topicId "u2" only that unit is
        // selected, and a null topicId selects units whose id is null.
        items.forEach { it.selected = it.topicId == topicId }
        return items
    }

    /** The bundle products of the book, by increasing number of units. */
    fun getBundleIds(bookData: BookData?): MutableList<String> {
        // Keys are unit counts as text, and a key that is not a number sorts last: for {"10": a,
        // "2": b, "all": c} the result is [b, a, c].
        return bookData?.bundleProductIds?.entries
            ?.sortedBy { it.key.toIntOrNull() ?: Int.MAX_VALUE }
            ?.map { it.value }?.toMutableList() ?: mutableListOf()
    }

    fun getBundleIdsForBook(publisherId: String?, bookData: BookData?): MutableList<String> {
        if (bookData == null || !bookData.publisherId.equals(publisherId, ignoreCase = true)) {
            return mutableListOf()
        }
        val ids = getBundleIds(bookData)
        // The main bundle is appended at the end unless the map already lists it.
        bookData.bundleProductId?.let { if (it !in ids) ids.add(it) }
        return ids
    }

    /** The bundle product that sells the given number of units. */
    fun getProductId(bookData: BookData?, unitCount: String?): String? {
        return bookData?.bundleProductIds?.get(unitCount)
    }

    /**
     * The benefit lines of a publisher's paywall, one per line: those of the unit when the app has
     * them, else those of the book; null when the app has none for this publisher.
     */
    fun getBenefitsResId(publisherId: String?, topicId: String?): Int? {
        if (!topicId.isNullOrEmpty()) {
            // Publisher "p" and unit "t" try p_t_pay_wall_benefits first, then
            // p_pay_wall_benefits; a null publisher id puts "null" into the name.
            publisherString("${publisherId}_${topicId}_pay_wall_benefits")?.let { return it }
        }
        return publisherString("${publisherId}_pay_wall_benefits")
    }

    fun getUnlockSingleBookTextRes(publisherId: String?): Int? = publisherString("${publisherId}_unlock_1_book")

    fun getUnlockBooksTextRes(publisherId: String?): Int? = publisherString("${publisherId}_unlock_books")

    fun getBuyBooksTextRes(publisherId: String?): Int? = publisherString("${publisherId}_buy_books_text")

    fun getBuySingleBookTextRes(publisherId: String?): Int? = publisherString("${publisherId}_buy_one_book")

    /** A publisher's own wording, when the app has a string of that name. */
    private fun publisherString(name: String): Int? {
        val context = GlobalContext.getContext() ?: return null
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id != 0) id else null
    }

    companion object {
        const val CONFIG_KEY = "book_store_config"

        /** Products sold for a year of access name the year in their id; the rest are for life. */
        @JvmStatic
        fun isYearAccess(productId: String?): Boolean {
            return productId?.contains("year", ignoreCase = true) == true
        }

        /** Reads the books again on every call, so a newly fetched config is seen. */
        @JvmStatic
        fun getInstance(): CourseManager {
            // Each call makes a new manager, so callers never share one and every call pays for a
            // fresh parse.
            return CourseManager().also { it.load() }
        }
    }
}
