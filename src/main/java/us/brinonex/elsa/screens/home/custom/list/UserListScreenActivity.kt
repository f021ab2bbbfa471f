/*
 * onCreate works out which list to show, decides whether removing it is offered, and loads its
 * phrases into ll_phrases, one TextView each. Confirming the remove dialog calls
 * checkListAndRemove. Only success sets the result and closes the screen. A finishing destroy
 * clears the CUSTOM_LIST binding.
 */
package us.brinonex.elsa.screens.home.custom.list

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.AlertUtils

/**
 * One custom list, named by "custom.list.id", by the list a list row handed over or by the study set a
 * community page selected, with its phrases. Removing it deletes the author's list, or drops someone
 * else's from their favourites, and returns RESULT_OK.
 */
class UserListScreenActivity : ScreenBase() {

    override fun getScreenName(): String = "User List Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_list_screen)
        findViewById<View>(R.id.back_button)?.setOnClickListener { finish() }

        val customList = GlobalContext.get(GlobalContext.CUSTOM_LIST)
        // The intent extra wins, then the CUSTOM_LIST id, then the selected study set's id, and
        // listId can end up null. Example: extra "abc" while CUSTOM_LIST holds "xyz" gives "abc".
        val listId = intent.getStringExtra("custom.list.id") ?: customList?.listId
            ?: GlobalContext.get(GlobalContext.SELECTED_STUDY_SET)?.id
        val removeButton = findViewById<View>(R.id.remove_list_button)
        // Remove only shows when listId is the handed-over list's own id, since authorId comes
        // from that list. In the example above it stays hidden.
        removeButton.visibility = if (customList != null && customList.listId == listId) View.VISIBLE else View.GONE
        // listId and authorId are captured once here, at creation.
        removeButton.setOnClickListener { confirmRemove(listId, customList?.authorId) }
        val phrasesLayout = findViewById<LinearLayout>(R.id.ll_phrases)
        CustomListFirestoreHelper.getFireStoreHelper().getPhraseFromList(this, listId,
            object : CustomListFirestoreHelper.PhraseCallback {
                override fun onSuccess(listPhrase: List<CLPhrase>?) {
                    // The phrase read can finish after the screen has closed.
                    if (isActivityClosed) {
                        return
                    }
                    // Clearing first means each delivery shows exactly its own phrases, without
                    // doubling rows.
                    phrasesLayout.removeAllViews()
                    // A null phrase list leaves the layout empty.
                    listPhrase?.forEach { phrase ->
                        val phraseText = layoutInflater.inflate(R.layout.user_list_phrase_item, phrasesLayout, false) as TextView
                        phraseText.text = phrase.phrase
                        phrasesLayout.addView(phraseText)
                    }
                }

                override fun onFailure() {
                    if (!isActivityClosed) {
                        AlertUtils.showToast(getString(R.string.something_went_wrong))
                    }
                }
            }, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is recreated after a configuration change.
        // CUSTOM_LIST is kept then, so the new instance still finds it.
        if (isFinishing) {
            GlobalContext.bind(GlobalContext.CUSTOM_LIST, null)
        }
    }

    private fun confirmRemove(listId: String?, authorId: String?) {
        AlertUtils.showCustomListAlertDialogPopup(this, getString(R.string.custom_list_alert_title),
            getString(R.string.custom_list_alert_description), getString(R.string.custom_list_alert_delete),
            getString(R.string.custom_list_alert_cancel), object : AlertUtils.YesNoCallBack {
                override fun onYesButtonPress() {
                    CustomListFirestoreHelper.getFireStoreHelper().checkListAndRemove(this@UserListScreenActivity,
                        listId, authorId, object : SuccessFailureCallback {
                            override fun onSuccess() {
                                // The result is set before finish so the caller's RESULT_OK check,
                                // such as MyCustomListScreenActivity's reload, sees it.
                                setResult(RESULT_OK)
                                finish()
                            }

                            // On failure the screen stays open, so the user can try again.
                            override fun onFailure() {
                                AlertUtils.showToast(getString(R.string.something_went_wrong))
                            }
                        })
                }

                // Cancelling the dialog leaves everything unchanged.
                override fun onNoButtonPress() {
                }
            })
    }
}
