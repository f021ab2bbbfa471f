package us.brinonex.elsa.firestore

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Builds every Firestore path from these collection names, so renaming a constant moves where all
 * callers read and write.
 */
class FirestoreUtil {

    companion object {

        const val USERS = "users"
        const val CUSTOM_LIST = "custom_list"
        const val CUSTOM_LIST_TAGS = "custom_list_tags"
        const val PHRASES = "phrases"
        const val RESULTS = "results"

        fun getFirestoreRef(): FirebaseFirestore {
            return FirebaseFirestore.getInstance()
        }

        fun getUsersRef(): CollectionReference {
            return getFirestoreRef().collection(USERS)
        }

        fun getCustomListRef(): CollectionReference {
            return getFirestoreRef().collection(CUSTOM_LIST)
        }

        fun getCustomListTagsref(): CollectionReference {
            return getFirestoreRef().collection(CUSTOM_LIST_TAGS)
        }

        fun getUsersDocRef(userId: String): DocumentReference {
            return getUsersRef().document(userId)
        }

        /**
         * Per-user copy of lists at users/{userId}/custom_list, separate from the top-level
         * custom_list collection.
         */
        fun getUserCLRef(userId: String): CollectionReference {
            return getUsersDocRef(userId).collection(CUSTOM_LIST)
        }

        fun getCLDocRef(listId: String): DocumentReference {
            return getCustomListRef().document(listId)
        }

        fun getCLPhraseRef(listId: String): CollectionReference {
            return getCLDocRef(listId).collection(PHRASES)
        }

        /**
         * Per-list user records live at custom_list/{listId}/users, the mirror of the per-user
         * list collection.
         */
        fun getCLUserCollectionReferrence(listId: String): CollectionReference {
            return getCLDocRef(listId).collection(USERS)
        }

        fun getCLUserDocReferrence(listId: String, userId: String): DocumentReference {
            return getCLUserCollectionReferrence(listId).document(userId)
        }

        fun getCLUserPhraseCollectionReference(listId: String, userId: String): CollectionReference {
            return getCLUserDocReferrence(listId, userId).collection(PHRASES)
        }

        /**
         * Resolves custom_list/{listId}/users/{userId}/phrases/{phraseId}, a user's own entry for
         * one phrase of one list.
         */
        fun getCLUserPhraseDocReferrence(listId: String, userId: String, phraseId: String): DocumentReference {
            return getCLUserPhraseCollectionReference(listId, userId).document(phraseId)
        }
    }
}
