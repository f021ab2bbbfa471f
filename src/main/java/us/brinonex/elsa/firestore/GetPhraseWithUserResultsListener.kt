package us.brinonex.elsa.firestore

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot

import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.custom.list.model.UserCLModel

/**
 * First stage of loading a list's phrases; a non-empty result is handed to
 * PhraseUserResultsCompleteListener with the phrases and models built here.
 */
internal class GetPhraseWithUserResultsListener(val helper: CustomListFirestoreHelper,
                                                val base: ScreenBase,
                                                val callback: CustomListFirestoreHelper.PhraseResultsCallback?,
                                                val listId: String) : OnCompleteListener<QuerySnapshot> {
    override fun onComplete(task: Task<QuerySnapshot>) {
        val phrases = ArrayList<CLPhrase>()
        val phraseIds = ArrayList<String>()
        val userCLList = ArrayList<UserCLModel>()

        if (task.isSuccessful) {
            if (!task.result.isEmpty) {
                for (document in task.result.documents) {
                    var phrase: CLPhrase? = null
                    try {
                        // A document that fails to map is skipped rather than failing the whole
                        // load.
                        phrase = document.toObject(CLPhrase::class.java)
                    } catch (e: Exception) {
                    }
                    if (phrase != null) {
                        phrases.add(phrase)
                        if (!phrase.phraseId.isNullOrEmpty()) {
                            // Phrases with a null or empty id are still listed but not added to
                            // phraseIds.
                            phraseIds.add(phrase.phraseId!!)
                        }
                        userCLList.add(UserCLModel(phrase, null, null))
                    }
                }
            }
        }
        // A failed query and an empty one both end here, reported as success with an empty list.
        if(userCLList.isEmpty()){
            // Nothing is reported once the screen is closed, and the dialog is left to it.
            if (!base.isActivityClosed) {
                helper.cancelProgressDialog()
                callback?.onSuccess(userCLList)
            }
        }else {
            FirestoreUtil.getCLUserPhraseCollectionReference(listId, helper.userId).get()
                    .addOnCompleteListener(CustomListFirestoreHelper.PhraseSubTaskListener(this, phrases, userCLList))
        }
    }
}
