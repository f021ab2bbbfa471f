package us.brinonex.elsa.screens.home.custom.list

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import us.brinonex.elsa.R
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.helper.SwipeHelper
import us.brinonex.elsa.utils.AlertUtils

/**
 * Adds a swipe-to-delete trash button to each phrase row and asks for confirmation before removing
 * anything.
 */
class AddPhrasesSwipeHelper(private val fragment: AddPhrasesFragment, context: Context, view: RecyclerView?) :
        SwipeHelper(context, view) {

    override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder, underlayButtons: MutableList<UnderlayButton>) {
        fragment.activity!!.apply {
            val deleteButton = UnderlayButton(
                    "",
                    ContextCompat.getDrawable(this, R.drawable.my_list_trash_ic),
                    Color.parseColor("#00000000"),
                    object: UnderlayButtonClickListener {
                        override fun onClick(pos: Int) {
                            // The message warns differently when the phrase is the last one,
                            // because deleting it deletes the whole list.
                            AlertUtils.showCustomListAlertDialogPopup(
                                    fragment.activity,
                                    fragment.resources.getString(R.string.custom_list_alert_title),
                                    if (fragment.hasSingleUserPhrase())
                                        fragment.resources.getString(R.string.custom_list_deleting_the_last_phrase)
                                    else
                                        fragment.resources.getString(R.string.custom_list_alert_description),
                                    fragment.resources.getString(R.string.custom_list_alert_delete),
                                    fragment.resources.getString(R.string.custom_list_alert_cancel),
                                    object : AlertUtils.YesNoCallBack {
                                        override fun onYesButtonPress() {
                                            // Only phrase rows carry a phrase id; other holders
                                            // are ignored even after confirmation.
                                            if (viewHolder is AddPhrasesFragment.PhrasesListAdapter.PhraseHolder) {
                                                // Deleting the only remaining phrase removes the whole list
                                                if (fragment.hasSingleUserPhrase()) {
                                                    // If the helper is null, nothing happens and no
                                                    // callback runs, so the row stays as it was with no
                                                    // error shown.
                                                    fragment.firestoreHelper?.removeCustomList(
                                                            fragment.getSBActivity(), fragment.customList?.listId, object: SuccessFailureCallback {
                                                        override fun onSuccess() {
                                                            // The screen closes on success because its list no
                                                            // longer exists.
                                                            fragment.activity?.finish()
                                                        }

                                                        override fun onFailure() {
                                                            // On failure the user is only told; both buttons do
                                                            // nothing and no retry is offered.
                                                            AlertUtils.showYesNoDialog(
                                                                    fragment.getSBActivity(),
                                                                    fragment.getString(R.string.app_name),
                                                                    fragment.getString(R.string.something_went_wrong),
                                                                    object : AlertUtils.YesNoCallBack {
                                                                        override fun onYesButtonPress() {
                                                                        }

                                                                        override fun onNoButtonPress() {
                                                                        }
                                                                    })
                                                        }
                                                    })

                                                } else {
                                                    // The phrase is removed locally only after the
                                                    // remote removal succeeds, so the view never drops a
                                                    // phrase that is still stored.
                                                    fragment.firestoreHelper?.removePhraseFromCustomList(
                                                            fragment.getSBActivity(), fragment.customList?.listId, viewHolder.phraseId, true, object: SuccessFailureCallback {
                                                        override fun onSuccess() {
                                                            fragment.removePhraseById(viewHolder.phraseId)
                                                        }

                                                        override fun onFailure() {
                                                            // Failure leaves the local list untouched; the
                                                            // dialog buttons take no action.
                                                            AlertUtils.showYesNoDialog(
                                                                    fragment.getSBActivity(),
                                                                    fragment.getString(R.string.app_name),
                                                                    fragment.getString(R.string.something_went_wrong),
                                                                    object : AlertUtils.YesNoCallBack {
                                                                        override fun onYesButtonPress() {
                                                                        }

                                                                        override fun onNoButtonPress() {
                                                                        }
                                                                    })
                                                        }
                                                    })
                                                }
                                            }
                                        }

                                        override fun onNoButtonPress() {
                                        }
                                    }
                            )
                        }
                    })
            // One button per row; the button list is filled in here rather than returned.
            underlayButtons.add(deleteButton)
        }
    }
}
