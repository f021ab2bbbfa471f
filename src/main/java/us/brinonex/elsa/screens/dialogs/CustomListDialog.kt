package us.brinonex.elsa.screens.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.File

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.speech.server.model.receiver.ComputeDictionaryResult
import us.brinonex.elsa.api.speech.server.model.receiver.Definition
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.dialogs.adapter.CustomListAdapter
import us.brinonex.elsa.screens.game.helper.GameScreenHelper
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.helper.WordSearchHelper
import us.brinonex.elsa.screens.home.custom.list.CreateListNewScreenActivity
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.NetworkUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * Bottom sheet that lets the user add the current phrase to, or remove it from, their custom
 * lists. Ids of lists the phrase was added to while it was open are reported back through
 * closedCallBack on cancel.
 */
class CustomListDialog(
    private var screenBase: ScreenBase?,
    private var gameScreenHelper: GameScreenHelper,
    private var phraseId: String,
    private var word: String,
    private var closedCallBack: ViewClosedCallBack
) : BottomSheetDialogFragment() {

    private var recyclerView: RecyclerView? = null
    private var newStudySetLayout: RelativeLayout? = null
    private var firestoreHelper: CustomListFirestoreHelper? = null
    private var progressBar: ProgressBar? = null
    private var adapter: CustomListAdapter? = null
    private var isQueryInProgress: Boolean = false
    private var dictionaryPhrase: CLPhrase? = null
    private var progressDialog: CustomProgressDialog? = null
    private var customLists: ArrayList<CustomList> = arrayListOf()
    private var addedCustomListIds: ArrayList<String> = arrayListOf()
    // Action requested while the dictionary query was still running; resumed once it finishes
    private var pendingAction: String = ""
    private var pendingPosition: Int = -1

    companion object {
        @JvmStatic
        fun newInstance(
            activity: ScreenBase,
            gameScreenHelper: GameScreenHelper,
            phraseId: String,
            word: String,
            closedCallBack: ViewClosedCallBack
        ): CustomListDialog {
            return CustomListDialog(activity, gameScreenHelper, phraseId, word, closedCallBack)
        }
    }

    override fun getTheme(): Int = R.style.AppBottomSheetDialogTheme

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        closedCallBack.onViewClosed(addedCustomListIds)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_custom_list, container, false)
        bindViews(view)
        setupRecyclerView()
        loadCustomLists()
        setupNewStudySetButton()

        trackEvent(AnalyticsEvent.EXERCISE_SCREEN_CUSTOM_LIST_POPUP_SHOWN, "")

        progressDialog = AlertUtils.getCustomProgressDialog(activity, activity!!.getString(R.string.pleaseWait))
        progressDialog?.setCancelable(false)

        // A phrase already resolved for this phraseId is reused from gameScreenHelper, so no
        // dictionary query runs and user actions proceed at once.
        if (findDictionaryPhrase() != null) {
            isQueryInProgress = false
            dictionaryPhrase = findDictionaryPhrase()
        } else {
            // Until the query below reports back, add and create clicks are not run directly; they
            // are stored in pendingAction and pendingPosition and replayed when the result
            // arrives.
            isQueryInProgress = true
            WordSearchHelper(
                activity, false, word, FileUtils.getCustomSoundDirectory(), false,
                object : WordSearchHelper.QueryFinishedListener {
                    override fun queryWordDictionaryResult(computeDictionaryResult: ComputeDictionaryResult?) {
                        // Every listener path clears the flag and dismisses the progress dialog,
                        // so a click made during the query never leaves the blocking,
                        // non-cancelable dialog showing.
                        isQueryInProgress = false
                        dismissProgress()
                        computeDictionaryResult?.let {
                            // The phrase stored in lists is built from the dictionary result. The
                            // translation is kept as JSON text, or as "" when there is none, and
                            // only the first definition is kept.
                            dictionaryPhrase = CLPhrase(
                                phraseId,
                                null,
                                getTranscriptText(it),
                                it.ttsUrl,
                                toTranscriptJson(it.transcript),
                                if (it.translation.isNullOrEmpty()) "" else GsonFactory.get().toJson(computeDictionaryResult.translation),
                                getFirstDefinition(it.definitions)
                            )
                            // Caching the phrase on gameScreenHelper lets a later opening of this
                            // dialog for the same phraseId skip the query.
                            dictionaryPhrase?.let { phrase -> gameScreenHelper.setDictionaryClPhrases(phrase) }

                            // Only the most recent click made during the query is replayed.
                            // pendingAction is not cleared afterwards, so later failure paths
                            // still show the error toast.
                            if (!StringUtils.isNullOrEmpty(pendingAction)) {
                                when (pendingAction) {
                                    "create_study_set" -> {
                                        openCreateListScreen()
                                    }

                                    "action_add_phrase" -> {
                                        if (pendingPosition != -1) {
                                            addPhraseToList(pendingPosition)
                                        }
                                    }
                                }
                            }
                        } ?: showPendingError()
                    }

                    // Reaching this callback means no dictionary result was delivered, so any
                    // pending action cannot run.
                    override fun onFinishedSuccessfully(mp3File: File?) {
                        isQueryInProgress = false
                        dismissProgress()
                        showPendingError()
                    }

                    override fun onFailure(failureMessage: String?) {
                        isQueryInProgress = false
                        dismissProgress()
                        showPendingError()
                    }
                }
            )
        }

        return view
    }

    private fun bindViews(view: View) {
        firestoreHelper = CustomListFirestoreHelper.getFireStoreHelper()
        recyclerView = view.findViewById(R.id.rv_my_list)
        newStudySetLayout = view.findViewById(R.id.rl_new_study_set)
        progressBar = view.findViewById(R.id.progress_bar)
    }

    private fun setupRecyclerView() {
        adapter = CustomListAdapter(
            screenBase, customLists, firestoreHelper, phraseId,
            object : CustomListCallback {
                // The add click is deferred while the query runs, because addPhraseToList needs
                // dictionaryPhrase and would otherwise show an error toast.
                override fun addPhraseClick(position: Int) {
                    if (isQueryInProgress) {
                        showProgress()
                        pendingAction = "action_add_phrase"
                        pendingPosition = position
                    } else {
                        addPhraseToList(position)
                    }
                }

                // Removal uses phraseId directly and does not need the dictionary result, so it is
                // never deferred.
                override fun removePhraseClick(position: Int) {
                    removePhraseFromList(position)
                }
            }
        )

        recyclerView?.layoutManager = LinearLayoutManager(screenBase, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
    }

    private fun loadCustomLists() {
        // The lists are loaded from Firestore only once per gameScreenHelper. Later dialogs copy
        // the cached result from the else branch.
        if (!gameScreenHelper.isCustomListApiFinished) {
            // With no network nothing is loaded and the progress bar stays visible.
            if (NetworkUtils.isNetworkAvailable(true)) {
                if (gameScreenHelper.customLists != null) {
                    // Lists already known are shown first. getAllPhrases then delivers each list
                    // one by one to onSuccess.
                    customLists.addAll(gameScreenHelper.customLists)
                }

                firestoreHelper?.getAllPhrases(
                    screenBase, gameScreenHelper.customLists,
                    object : CustomListFirestoreHelper.UserCustomListCallback {
                        override fun onSuccess(customListObject: CustomList?) {
                            // Callbacks can arrive after the screen has closed, and touching views
                            // or shared state then is skipped.
                            if (screenBase?.isActivityClosed == true) {
                                return
                            }

                            customListObject?.let { customLists.add(it) }
                            // The shared cache is overwritten with the lists gathered so far on
                            // each step, not only when loading completes.
                            gameScreenHelper.setCustomList(customLists)

                            adapter?.notifyDataSetChanged()
                        }

                        override fun onCompleted(lists: ArrayList<CustomList>?) {
                            if (screenBase?.isActivityClosed == true) {
                                return
                            }

                            progressBar?.visibility = View.GONE
                            // This is marked finished only on completion. On failure the flag
                            // stays false, so the next dialog tries again.
                            gameScreenHelper.setIsCustomListApiFinished(true)
                        }

                        override fun onFailure() {
                        }
                    })
            }
        } else {
            if (screenBase?.isActivityClosed == true) {
                return;
            }

            // The local list is cleared before copying so entries are not duplicated.
            customLists.clear()
            customLists.addAll(gameScreenHelper.customLists)
            progressBar?.visibility = View.GONE
            adapter?.notifyDataSetChanged()
        }
    }

    private fun addPhraseToList(position: Int) {
        trackEvent(AnalyticsEvent.EXERCISE_SCREEN_CUSTOM_LIST_POPUP_ACTION, "Add")
        if (customLists.isEmpty()) {
            return;
        }

        // The position is checked against the current size because the list can change between the
        // click and this call.
        if (dictionaryPhrase != null &&
            position <= customLists.size - 1 &&
            !StringUtils.isNullOrEmpty(customLists[position].listId) &&
            !StringUtils.isNullOrEmpty(dictionaryPhrase?.phraseId) &&
            screenBase != null
        ) {

            firestoreHelper?.addPhrasesToCustomList(
                screenBase, customLists[position].listId,
                arrayListOf(dictionaryPhrase!!), true,
                object : SuccessFailureCallback {
                    override fun onSuccess() {
                        // The position is checked again after the async write; if the list shrank
                        // meanwhile, the local update is skipped while the remote add has still
                        // happened.
                        if (customLists.isNotEmpty() && customLists.size > position) {
                            addedCustomListIds.add(customLists[position].listId)
                            // The local copy is updated by hand instead of reloading, so the row
                            // shows the new membership and count at once.
                            customLists[position].phraseIds.add(dictionaryPhrase?.phraseId ?: "")
                            customLists[position].phraseCount += 1
                            adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure() {
                        AlertUtils.showToast(screenBase?.getString(R.string.something_went_wrong))
                    }
                }
            )
        } else {
            AlertUtils.showToast(screenBase?.getString(R.string.something_went_wrong))
        }
    }

    private fun removePhraseFromList(position: Int) {
        if (customLists.isEmpty()) {
            return
        }

        // Unlike addPhraseToList, the position is not checked against customLists.size here.
        if (!StringUtils.isNullOrEmpty(customLists[position].listId) &&
            !StringUtils.isNullOrEmpty(phraseId) &&
            screenBase != null) {

            firestoreHelper?.removePhraseFromCustomList(
                screenBase, customLists[position].listId,
                phraseId, true,
                object : SuccessFailureCallback {
                    override fun onSuccess() {
                        if (customLists.isNotEmpty() && customLists.size > position) {
                            // The count is decremented only if the phrase was recorded locally, so
                            // a repeated removal cannot push phraseCount below the real value.
                            if (customLists[position].phraseIds.contains(phraseId)) {
                                // A list the phrase was added to and then removed from in the same
                                // session is dropped from the ids reported on close.
                                if (addedCustomListIds.contains(customLists[position].listId)) {
                                    addedCustomListIds.remove(customLists[position].listId)
                                }

                                customLists[position].phraseIds.remove(phraseId)
                                customLists[position].phraseCount -= 1
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }

                    override fun onFailure() {
                        AlertUtils.showToast(screenBase?.getString(R.string.something_went_wrong))
                    }
                }
            )
        } else {
            AlertUtils.showToast(screenBase?.getString(R.string.something_went_wrong))
        }
    }

    private fun setupNewStudySetButton() {
        newStudySetLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isQueryInProgress) {
                    showProgress()
                    pendingAction = "create_study_set"
                } else {
                    openCreateListScreen()
                }
            }
        })
    }

    private fun openCreateListScreen() {
        if (!StringUtils.isNullOrEmpty(dictionaryPhrase?.phraseId) && screenBase != null) {
            trackEvent(AnalyticsEvent.EXERCISE_SCREEN_CUSTOM_LIST_POPUP_ACTION, "Create")
            // The binding is cleared before rebinding, so the create screen reads this phrase and
            // not one left over from an earlier bind.
            GlobalContext.bind(GlobalContext.CUSTOM_LIST_PHRASE, null)
            GlobalContext.bind(GlobalContext.CUSTOM_LIST_PHRASE, dictionaryPhrase)

            val intent = Intent(screenBase, CreateListNewScreenActivity::class.java)
            intent.putExtra("is.from.game.screen", true)

            // The result comes back to screenBase under request code 2580, not to this dialog.
            screenBase?.startActivityForResult(intent, 2580)
        } else {
            AlertUtils.showToast(screenBase?.getString(R.string.something_went_wrong))
        }
    }

    private fun showProgress() {
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog?.show()
        }
    }

    private fun dismissProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.cancel()
        }
    }

    /**
     * The toast appears only when the user asked for something; a silent background failure shows
     * nothing.
     */
    private fun showPendingError() {
        if (!StringUtils.isNullOrEmpty(pendingAction)) {
            AlertUtils.showToast(screenBase?.getString(R.string.something_went_wrong))
        }
    }

    /**
     * Returns the first cached phrase whose phraseId matches, or null when there is no cache or no
     * match.
     */
    private fun findDictionaryPhrase(): CLPhrase? {
        if (!gameScreenHelper.dictionaryClPhrases.isNullOrEmpty()) {
            for (clPhrase in gameScreenHelper.dictionaryClPhrases) {
                if (StringUtils.equals(clPhrase.phraseId, phraseId)) {
                    return clPhrase
                }
            }
        }

        return null
    }

    /**
     * Joins the ARPAbet text of each transcript entry, each followed by a space; entries with
     * empty text are skipped. For example, entries "HH", "", "AY" give "HH AY ". If nothing is
     * left, the sentence is used instead.
     */
    private fun getTranscriptText(result: ComputeDictionaryResult): String {
        return if (result.transcript.isNullOrEmpty()) {
            result.sentence
        } else {
            val arpaForWord = StringBuilder()
            for (arpabet in result.transcript) {
                if (!StringUtils.isNullOrEmpty(arpabet.text)) {
                    arpaForWord.append(arpabet.text).append(" ")
                }
            }

            if (arpaForWord.isNotEmpty()) arpaForWord.toString() else result.sentence
        }
    }

    private fun getFirstDefinition(definitions: List<Definition>?): String {
        return if (definitions.isNullOrEmpty()) "" else definitions?.get(0)?.definition ?: ""
    }

    private fun trackEvent(eventName: AnalyticsEvent, value: String?) {
        val tracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)

        if (tracker != null) {
            val params = HashMap<String, String>()

            if (!StringUtils.isNullOrEmpty(value)) {
                params["Button Pressed"] = value!!
            }

            // An empty "Game Type" is sent when no current game is set. "Button Pressed" is left
            // out when value is empty.
            params["Game Type"] = gameScreenHelper.currentGame?.gameType?.gameType ?: ""
            tracker.recordEventWithParams(eventName, params)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * An empty or null transcript is stored as "" and not as the JSON text "[]".
     */
    private fun toTranscriptJson(transcriptArpabet: List<TranscriptArpabet>?): String {
        return if (transcriptArpabet.isNullOrEmpty()) {
            ""
        } else {
            GsonFactory.get().toJson(transcriptArpabet)
        }
    }

    interface ViewClosedCallBack {
        fun onViewClosed(addedCustomList: ArrayList<String>)
    }

    interface CustomListCallback {
        fun addPhraseClick(position: Int)
        fun removePhraseClick(position: Int)
    }
}
