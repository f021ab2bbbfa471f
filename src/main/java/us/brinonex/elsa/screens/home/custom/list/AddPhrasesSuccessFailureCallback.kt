package us.brinonex.elsa.screens.home.custom.list

import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog

/**
 * Reports the outcome of adding phrases back to the fragment; the list is kept so the same phrases
 * can be retried after a failure.
 */
class AddPhrasesSuccessFailureCallback(private val fragment: AddPhrasesFragment,
                                       private val progressDialog: CustomProgressDialog?,
                                       private val list: List<CLPhrase>):
        SuccessFailureCallback {

    override fun onSuccess() {
        // Skips all UI work once the activity is closed, since dismissing dialogs or refreshing
        // views would then touch a dead window.
        if (!fragment.getSBActivity().isActivityClosed()) {
            progressDialog?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
            // The list view refreshes only on success, so a failed add leaves the shown phrases
            // unchanged.
            fragment.updateListView()
        }
    }

    override fun onFailure() {
        if (!fragment.getSBActivity().isActivityClosed()) {
            progressDialog?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
            AlertUtils.showYesNoDialog(
                    fragment.getSBActivity(),
                    fragment.getString(R.string.app_name),
                    fragment.getString(R.string.something_went_wrong),
                    object : AlertUtils.YesNoCallBack {
                        override fun onYesButtonPress() {
                            // Retries with the same list that was first passed in, which may be
                            // null.
                            fragment.addPhrases(list)
                        }

                        override fun onNoButtonPress() {
                        }
                    })
        }
    }
}
