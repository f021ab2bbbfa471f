package us.brinonex.elsa.screens.home.custom.list

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import java.io.File
import java.util.regex.Pattern

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.speech.server.client.ClientConfig
import us.brinonex.elsa.api.speech.server.model.post.QueryDictionaryBody
import us.brinonex.elsa.api.speech.server.model.receiver.ComputeDictionaryResult
import us.brinonex.elsa.api.speech.server.model.receiver.Definition
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CLPhrase
import us.brinonex.elsa.firestore.model.CustomList
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.retrofit.RetrofitUtils
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.custom.list.PracticeCutomListScreen
import us.brinonex.elsa.screens.game.helper.FileDLHelper
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.home.custom.list.model.UserCLModel
import us.brinonex.elsa.screens.home.custom.list.utils.CLViewUtils
import us.brinonex.elsa.sound.SoundPlayer
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.ListUtils
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils

// This class represents the AddPhrases window which allow to user to add new phrases.
class AddPhrasesFragment : Fragment() {
    internal var customList: CustomList? = null
    private var addPhrasesLayout: LinearLayout? = null
    private var searchScreenLayout: LinearLayout? = null
    private var searchPhraseLayout: RelativeLayout? = null
    private var audioButton: ImageView? = null
    private var phraseText: TextView? = null
    private var addSearchedPhraseButton: ImageView? = null
    private var searchEditText: EditText? = null
    private var blueAddPhrasesButton: TextView? = null
    private var phrasesList: RecyclerView? = null
    private var emptyListLayout: LinearLayout? = null
    private var studyButton: TextView? = null
    private var searchedPhrase: CLPhrase? = null
    private var phrasesAdapter: PhrasesListAdapter? = null
    private var soundPlayer: SoundPlayer? = null
    private var listNameText: TextView? = null
    private var authorNameText: TextView? = null
    private var tagIconView: ImageView? = null
    private var addPhrasesButton: LinearLayout? = null
    private var userCustomList: MutableList<UserCLModel> = ArrayList()
    internal var firestoreHelper: CustomListFirestoreHelper? = null
    private var retryCount = 0
    private var progressDialog: CustomProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.custom_list_phrases_screen_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firestoreHelper = (activity as CreateListScreenActivity).getSession()
        soundPlayer = SoundPlayer(activity)
        addPhrasesLayout = view.findViewById(R.id.add_phrases_layout)

        blueAddPhrasesButton = view.findViewById(R.id.blue_add_phrases_button)
        view.findViewById<ImageView>(R.id.add_phrase_bg).visibility = View.VISIBLE
        view.findViewById<View>(R.id.margin_layout).visibility = View.VISIBLE

        phrasesList = view.findViewById(R.id.phrases_list)
        val layoutManager = LinearLayoutManager(activity)
        phrasesList?.layoutManager = layoutManager

        emptyListLayout = view.findViewById(R.id.empty_list_layout)
        studyButton = view.findViewById(R.id.study_the_set_button)
        listNameText = view.findViewById(R.id.list_name)
        authorNameText = view.findViewById(R.id.author_name)
        tagIconView = view.findViewById(R.id.tag_icon)

        addPhrasesButton = view.findViewById(R.id.add_phrases_button)
        addPhrasesButton?.setOnClickListener { showSearchPanel() }

        bindViews(view)
        blueAddPhrasesButton?.setOnClickListener { showSearchPanel() }
    }

    fun onBackPressed(): Boolean {
        soundPlayer?.onStop()

        // The search panel closes first, so back leaves the screen only from the phrase view.
        if(searchScreenLayout?.visibility == View.VISIBLE) {
            showAddPhrasesView()
            return true
        }

        // A list with an id exists on the server, so leaving goes through the empty-list check
        // that may delete it.
        customList?.listId?.let {
            if (it.isNotEmpty()) {
                showEmptyListAlertPopup()
                return true
            }
        }

        return false
    }

    fun getSBActivity(): ScreenBase {
        return activity as ScreenBase
    }

    private fun showAddPhrasesView() {
        (activity as CreateListScreenActivity).setBackButtonVisible()
        searchScreenLayout?.visibility = View.GONE
        addPhrasesLayout?.visibility = View.VISIBLE
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showSearchPanel() {
        (activity as CreateListScreenActivity).setBackButtonVisible(false)
        // INVISIBLE keeps the layout's space, unlike GONE used for the search panel on return.
        addPhrasesLayout?.visibility = View.INVISIBLE
        searchScreenLayout?.visibility = View.VISIBLE
        searchEditText?.setText("")
        searchPhraseLayout?.visibility = View.GONE

        // Set OnTouchListener to view container.
        searchScreenLayout?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                return true
            }
        })
    }

    fun addPhrases(clPhrases: List<CLPhrase>) {
        addPhrases(clPhrases, null)
    }

    fun addPhrases(clPhrases: List<CLPhrase>, pd: CustomProgressDialog?) {
        val listId = customList?.listId ?: return

        // The helper shows its own progress only when the caller's dialog is not already on
        // screen.
        val showPD = !(pd?.isShowing ?: false)
        firestoreHelper?.addPhrasesToCustomList(getSBActivity(), listId, clPhrases, showPD, AddPhrasesSuccessFailureCallback(this@AddPhrasesFragment, pd, clPhrases))
    }

    private fun searchPhrase(data: String) {
        ViewUtils.hideKeyboard(activity)

        // Validate input data.
        if (StringUtils.isNullOrEmpty(data)) {
            Toast.makeText(context, resources.getString(R.string.text_search_empty), Toast.LENGTH_LONG).show()
            return
        }

        // At least one ASCII letter or digit is required; input made only of symbols, spaces or
        // non-Latin letters is rejected before any request.
        val p = Pattern.compile("[a-zA-Z0-9]")
        val m = p.matcher(data)
        if(!m.find()) {
            Toast.makeText(context, resources.getString(R.string.special_character_message), Toast.LENGTH_LONG).show()
            return
        }

        // Checked after validation so the toasts still show; the progress dialog below needs the
        // activity.
        if(activity == null) {
            return
        }

        searchPhraseLayout?.visibility = View.GONE
        retryCount = 0
        // The progress text ends with a closing quote, so the checking string resource is expected
        // to supply the opening quote.
        progressDialog = AlertUtils.getCustomProgressDialog(activity, activity!!.getString(R.string.checking).toString() + data + "\"")
        progressDialog?.show()
        requestDictionary(data)
    }

    private fun requestDictionary(b: String) {
        val client = ClientConfig.getSpeechServerInterface()
        val prefs = GlobalContext.get<Preference>(GlobalContext.PREFS)
        val profile = prefs?.userProfile
        val nativeLanguage = profile?.nativeLanguage ?: ""
        var code = Language.getCodeByName(nativeLanguage)

        // The user's native language comes first, followed by a fixed set of languages; if it
        // matches one of them the code may appear twice.
        val langs : List<String> = listOf(code, Language.VIETNAMESE.languageCode, Language.JAPANESE.languageCode,
                Language.HINDI.languageCode, Language.INDONESIAN.languageCode, Language.THAI.languageCode)
        val body = QueryDictionaryBody(b, Language.ENGLISH.languageCode, langs, "true")

        val call = client.computeDictionary(body)
        call.enqueue(object : CustomCallback<ComputeDictionaryResult>() {
            override fun failure(call: Call<ComputeDictionaryResult>?, t: Throwable?) {
                if (call != null && call.isCanceled) {
                    return
                }
                if (RetrofitUtils.isRetriableError()) {
                    // Transport errors also increment retryCount, so this path stops once the
                    // shared count reaches 5.
                    if (retryCount < 5) {
                        retryCount++
                        requestDictionary(b)
                    } else {
                        progressDialog?.let {
                            if (it.isShowing) {
                                progressDialog?.cancel()
                            }
                        }
                        showRetryDialog(b)
                    }
                } else {
                    progressDialog?.let {
                        if (it.isShowing) {
                            progressDialog?.cancel()
                        }
                    }
                    showRetryDialog(b)
                }
            }

            override fun response(call: Call<ComputeDictionaryResult>?, response: Response<ComputeDictionaryResult>?) {
                if (response != null && response.isSuccessful) {
                    // If there is API level error, retry the request.
                    val responseBody = response.body()
                    if (responseBody != null && responseBody.isSuccess) {
                        // The counter is shared across all three retry paths and reset only in
                        // searchPhrase, so one search makes at most about five successful-response
                        // attempts in total.
                        retryCount++
                        val audioUrl = responseBody.ttsUrl
                        val translations = responseBody.translation
                        // Request again until the result has audio and translations, or the retry limit is reached.
                        if ((translations == null || !translations.isEmpty()) && !StringUtils.isNullOrEmpty(audioUrl) || retryCount >= 5) {
                            if ((activity as? ScreenBase)?.isActivityClosed == false) {
                                // Dismiss processing pop-up.
                                progressDialog?.let {
                                    if (it.isShowing) {
                                        progressDialog?.cancel()
                                    }
                                }

                                // Even after accepting the result, a missing audio URL shows the
                                // retry dialog instead of a search result, since the phrase could
                                // not be played.
                                if (StringUtils.isNullOrEmpty(audioUrl)) {
                                    showRetryDialog(b)
                                } else {
                                    val s = if (responseBody.translation == null || responseBody.translation.isEmpty())
                                        "" else GsonFactory.get().toJson(responseBody.translation)
                                    showSearchResult(responseBody, s)
                                }
                            }
                        } else {
                            requestDictionary(b)
                        }
                    } else {
                        retryCount++
                        if(retryCount < 5) {
                            requestDictionary(b)
                        } else {
                            progressDialog?.let {
                                if (it.isShowing) {
                                    progressDialog?.cancel()
                                }
                            }
                            showRetryDialog(b)
                        }
                    }
                } else {
                    val code = response?.code() ?: 0
                    // A missing response is treated as code 0 before the retriable check; this
                    // path also increments retryCount on each retry.
                    if (RetrofitUtils.isRetriableAskElsaError(code) && retryCount < 5) {
                        retryCount++
                        requestDictionary(b)
                    } else {
                        progressDialog?.let {
                            if (it.isShowing) {
                                progressDialog?.cancel()
                            }
                        }
                        showRetryDialog(b)
                    }
                }
            }
        })
    }

    private fun showRetryDialog(b: String) {
        val screen = activity as? ScreenBase ?: return
        AlertUtils.showYesNoDialog(screen,
                getString(R.string.app_name),
                getString(R.string.something_went_wrong),
                object : AlertUtils.YesNoCallBack {
                    override fun onYesButtonPress() {
                        searchPhrase(b)
                    }

                    override fun onNoButtonPress() {}
                })
    }

    private fun saveSearchAudio(audioBytes: String?): Boolean {
        if (audioBytes == null || audioBytes.isEmpty()) {
            return false
        }
        val userSearchDirectory = FileUtils.getUserSearchDirectory()
        val path = userSearchDirectory.absolutePath + "/search.mp3"
        return try {
            val bytesDecoded = Base64.decode(audioBytes, Base64.DEFAULT)
            FileDLHelper.writeAudioBytesToDisk(bytesDecoded, path)
        } catch (ex: Exception) {
            false
        }
    }

    private fun showSearchResult(result: ComputeDictionaryResult, s: String) {
        // Saving is attempted before the row is shown; if it fails the play button falls back to
        // streaming the URL.
        val b = saveSearchAudio(result.ttsBytes)
        val c = CLPhrase("", null, transcriptSentence(result), result.ttsUrl, serializeTranscript(result.transcript), s, firstDefinitionText(result.definitions))
        searchedPhrase = c
        searchPhraseLayout?.visibility = View.VISIBLE
        phraseText?.text = c.phrase
        audioButton?.setOnClickListener {
            // The same file name is used for every search, so each new result overwrites the
            // previous clip; the play button reads the file only if this result's save succeeded.
            val localFile = File(AppDirectoryPath.USER_SEARCH_DIRECTORY + "/search.mp3")
            if(b && localFile.exists()) {
                soundPlayer?.playSound(localFile, null)
            } else {
                soundPlayer?.playSound(c.audioUrl, null)
            }
        }
        // The tapped phrase is captured in the listener, so adding always uses this result even if
        // searchedPhrase changes later.
        addSearchedPhraseButton?.setOnClickListener {
            addPhrases(listOf(c))
        }
    }

    fun updateListView() {
        showAddPhrasesView()
        // The row is built from searchedPhrase, so this must run only after a search result was
        // shown and added.
        val result = UserCLModel(searchedPhrase, null, listOf())

        if(phrasesAdapter == null) {
            // This is the first phrase: it is added before the adapter is built because the
            // adapter's init then appends the footer after it.
            userCustomList.add(result)
            emptyListLayout?.visibility = View.GONE
            phrasesList?.visibility = View.VISIBLE
            studyButton?.visibility = View.VISIBLE
            addPhrasesButton?.visibility = View.VISIBLE

            studyButton?.setOnClickListener {
                if(userCustomList.isNotEmpty()) {
                    GlobalContext.bind(GlobalContext.USER_CREATED_CUSTOM_LIST, userCustomList)
                    trackListEvent(AnalyticsEvent.CUSTOM_LIST_STUDY_SET_BUTTON_PRESSED)
                    val intent = Intent(activity, PracticeCutomListScreen::class.java)
                    intent.putExtra("custom.list.id", customList?.listId)
                    // The practice screen starts at the first phrase that has no user score, or at
                    // 0 when all are played; the footer has no phrase and is never picked.
                    intent.putExtra("custom.list.unplayed.phrase.index", findFirstUnplayedIndex())
                    activity?.startActivityForResult(intent, 395)
                }
            }

            phrasesAdapter = PhrasesListAdapter(userCustomList)
            phrasesList?.adapter = phrasesAdapter
            setupSwipeToDelete()
        } else {
            val index = userCustomList.size - 1
            // New phrases go in at size - 1 so the footer entry stays last; adding at the end
            // would render the phrase as the footer and hide it.
            userCustomList.add(index, result)
            phrasesAdapter?.notifyDataSetChanged()
        }
    }

    private fun findFirstUnplayedIndex(): Int {
        val count = userCustomList.size
        for(i in 0 until count) {
            val customListModel = userCustomList[i]
            // The footer entry has a null clPhrase, so it is skipped here.
            if(customListModel.clPhrase != null && customListModel.clUserPhrase == null) {
                return i
            }
        }
        return 0
    }

    private fun serializeTranscript(transcript: MutableList<TranscriptArpabet>?): String {
        return if (transcript == null || transcript.isEmpty()) "" else GsonFactory.get().toJson(transcript)
    }

    private fun transcriptSentence(result: ComputeDictionaryResult): String {
        val transcript = result.transcript
        if (transcript == null || transcript.isEmpty()) {
            return result.sentence
        }
        val sb = StringBuilder()
        for (arpa in transcript) {
            if (!StringUtils.isNullOrEmpty(arpa.word)) {
                sb.append(arpa.word)
                sb.append(" ")
            }
        }
        // Each word is followed by a space, so "hello world" becomes "hello world " with a
        // trailing space; if no word has text the server sentence is used.
        return if (sb.isNotEmpty()) sb.toString() else result.sentence
    }

    private fun firstDefinitionText(definitions: MutableList<Definition>?): String {
        // An empty list returns "" without indexing; a null list also yields "" through the safe
        // calls below.
        if (definitions != null && definitions.size == 0) {
            return ""
        }
        return definitions?.get(0)?.definition ?: ""
    }

    fun updateResults() {
        // The adapter keeps its own reference to the old list, so replacing this field does not
        // change what the adapter shows.
        this.userCustomList = GlobalContext.get(GlobalContext.USER_CREATED_CUSTOM_LIST)
        phrasesAdapter?.notifyDataSetChanged()
    }

    // Adapter for phrases list view.
    inner class PhrasesListAdapter
    /**
     * The init block appends a footer item (null phrase) to the passed list, so the list always
     * ends with one footer entry while an adapter exists; every other method relies on that
     * trailing entry.
     */
    internal constructor(val userCustomList: MutableList<UserCLModel>) : RecyclerView.Adapter<PhrasesListAdapter.PhraseHolder>() {

        init {
            val endItem = UserCLModel(null, null)
            this.userCustomList.add(endItem)
        }

        // Return size of the list.
        override fun getItemCount(): Int {
            return userCustomList.size
        }

        override fun getItemViewType(position: Int): Int {
            // The last position is always the footer; with the appended footer item this is never
            // an empty list.
            return if (userCustomList.size != 0 && position == userCustomList.size - 1) FOOTER_VIEW_TYPE else NORMAL_VIEW_TYPE
        }

        // Return view holder of the list item.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhraseHolder {
            val resource = if (viewType == NORMAL_VIEW_TYPE) R.layout.phrases_list_item_layout else R.layout.cutom_list_phrases_footer_empty_item

            val itemView = LayoutInflater.from(activity).inflate(resource, parent, false)
            return PhraseHolder(itemView)
        }

        override fun onBindViewHolder(holder: PhraseHolder, position: Int) {
            val itemType = this.getItemViewType(position);
            if (itemType == NORMAL_VIEW_TYPE) {
                val b = userCustomList[position]

                holder.phraseId = b.clPhrase?.phraseId

                // Set audio button click listener.
                holder.audioButton?.setOnClickListener { soundPlayer?.playSound(b.clPhrase?.audioUrl, null) }

                // Set phrase name.
                holder.phraseText?.text =  b.clPhrase?.phrase

                //Set info click listener
                holder.infoButton?.setOnClickListener {
                    CLViewUtils.showPhraseInfoPopup(activity, soundPlayer, b.clPhrase)
                }

                // Set score.
                holder.scoreText?.apply {
                    val score = b.clUserPhrase?.score
                    // A missing score and a zero score both show as "0%".
                    text = if (score == null || score == 0) "0%" else "$score%"
                }

                // Show color coded phrase.
                var phraseSpannable: CharSequence? = buildPhraseSpannable(b)
                holder.phraseText?.apply {
                    // If no span could be built, plain phrase text is shown instead of an empty
                    // string.
                    if (phraseSpannable == null || phraseSpannable.length == 0) {
                        phraseSpannable = b.clPhrase?.phrase
                    }
                    text = phraseSpannable
                }
                // Only the first row gets rounded top corners.
                holder.itemView.setBackgroundResource(if (position == 0) R.drawable.top_cornered_white_bg else R.color.white)
            }
        }

        // Return the spannable of the phrase with proper color to represent the score type.
        private fun buildPhraseSpannable(b: UserCLModel?): Spannable {
            val phrase = b?.clPhrase?.phrase
            return if (!StringUtils.isNullOrEmpty(phrase)) {
                val spannable = SpannableString(phrase)
                if (ListUtils.isNullOrEmpty(b?.phraseResults)) {
                    return spannable
                }

                activity?.let { activity ->
                    for (item in b?.phraseResults ?: listOf()) {
                        // Get color based on score type.
                        val color: Int = if (StringUtils.equals(item.scoreType, PhonemeScoreType.NO_SCORE.name)) {
                            // Phonemes with no score keep the default text color.
                            continue
                        } else if (StringUtils.equals(item.scoreType, PhonemeScoreType.NORMAL.name)) {
                            ContextCompat.getColor(activity, R.color.darker_green)
                        } else if (StringUtils.equals(item.scoreType, PhonemeScoreType.WARNING.name)) {
                            ContextCompat.getColor(activity, R.color.color_speak_almost)
                        } else {
                            ContextCompat.getColor(activity, R.color.red)
                        }

                        // Set word color.
                        val spanEndIndex: Int = if (item.endIndex + 1 > phrase!!.length) {
                            phrase.length
                        } else {
                            item.endIndex + 1
                        }
                        spannable.setSpan(ForegroundColorSpan(color),
                                item.startIndex, spanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                }

                spannable
            } else {
                SpannableString("")
            }
        }

        // Holds the views of a phrase list item.
        inner class PhraseHolder
        (itemView: View) : RecyclerView.ViewHolder(itemView) {
            var phraseId: String? = null
            val scoreText: TextView?
            val phraseText: TextView?
            val audioButton: ImageView?
            val infoButton: ImageView?

            init {
                // Assign views.
                audioButton = itemView.findViewById(R.id.audio_button)
                infoButton = itemView.findViewById(R.id.info_button)
                phraseText = itemView.findViewById(R.id.phrase_text)
                scoreText = itemView.findViewById(R.id.score_percentage)
            }
        }
    }

    private fun bindViews(view: View) {
        searchScreenLayout = view.findViewById(R.id.search_screen_layout)
        searchPhraseLayout = view.findViewById(R.id.search_phrase_layout)
        audioButton = view.findViewById(R.id.audio_button)
        phraseText = view.findViewById(R.id.phrase_text)
        addSearchedPhraseButton = view.findViewById(R.id.add_searched_phrase)
        searchEditText = view.findViewById(R.id.search_edit)

        // SEARCH BUTTON LISTENER
        view.findViewById<TextView>(R.id.done_button).setOnClickListener {
            searchPhrase(searchEditText?.text.toString())
        }

        // Assign keyboard listeners.
        searchEditText?.setOnEditorActionListener { _, actionId, _ ->
            // Execute search if IME search button click.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                var data = searchEditText?.text.toString()
                // Only the keyboard search action trims the input; the done button passes the text
                // as typed.
                data = data.trim()
                searchPhrase(data)
            }
            // Returning false lets the system still handle the action, for example closing the
            // keyboard.
            false
        }
    }

    fun initCustomList() {
        // In case the custom list exists, don't refresh
        if (customList != null) {
            return
        }

        // Show loading pop-up.
        val powerSpeakProgressDialog = AlertUtils.getCustomProgressDialog(getSBActivity(), getString(R.string.loading))
        powerSpeakProgressDialog.show()
        customList = (activity as CreateListScreenActivity).getCustomList()
        firestoreHelper?.addCustomList(customList, object: SuccessFailureCallback {
            override fun onSuccess() {
                // The callback may arrive after the screen closed; touching dialogs or views then
                // is skipped.
                if (getSBActivity().isActivityClosed()) {
                    return
                }

                // Dismiss pop-up.
                if (powerSpeakProgressDialog.isShowing) {
                    powerSpeakProgressDialog.cancel()
                }
                updateScreen()
                (activity as? CreateListScreenActivity)?.onListCreated()
                trackListEvent(AnalyticsEvent.CUSTOM_LIST_NEW_LIST_CREATED)
            }

            override fun onFailure() {
                if (getSBActivity().isActivityClosed()) {
                    return
                }

                if (powerSpeakProgressDialog.isShowing) {
                    powerSpeakProgressDialog.cancel()
                }
                customList = null
                AlertUtils.showYesNoDialog(getSBActivity(), getString(R.string.app_name), getString(R.string.something_went_wrong),
                        object : AlertUtils.YesNoCallBack {
                            override fun onYesButtonPress() {
                                initCustomList()
                            }

                            override fun onNoButtonPress() {
                                getSBActivity().finish()
                            }
                        })
            }
        })
    }

    private fun updateScreen() {
        // The prefix is fixed English text, not a string resource.
        authorNameText?.text = TextUtils.concat("By " + firestoreHelper?.userName)
        listNameText?.text = customList?.name

        val iconUrl = firestoreHelper?.getTagIconUrl(customList?.tagId)
        // An empty URI is passed when there is no icon so the listener still handles the load
        // result.
        val imageUri: Uri = if(iconUrl.isNullOrEmpty()) {
            Uri.parse("")
        } else {
            Uri.parse(iconUrl)
        }
        tagIconView?.let {
            Glide.with(this).load(imageUri).listener(AddPhrasesIconRequestListener(it))
                    .transition(DrawableTransitionOptions.withCrossFade()).into(it)
        }
    }

    internal fun hasSingleUserPhrase(): Boolean {
        // A size of 2 means one phrase plus the footer entry.
        return phrasesAdapter?.userCustomList?.size == 2
    }

    // Setup swipe to delete feature for the phrases.
    private fun setupSwipeToDelete() {
        AddPhrasesSwipeHelper(this, requireActivity(), phrasesList)
    }

    // Remove phrase from the list.
    fun removePhraseById(phraseId: String?) {
        val iterator = phrasesAdapter?.userCustomList?.listIterator()
        while (iterator?.hasNext() == true) {
            val item = iterator.next()
            if (item.clPhrase?.phraseId == phraseId) {
                // Only the first match is removed; the footer has no id and is never matched
                // unless phraseId is null.
                iterator.remove()
                break
            }
        }
        phrasesAdapter?.notifyDataSetChanged()
    }

    private fun isUserListEmpty(): Boolean {
        // Size 0 never occurs while the adapter exists because of the footer, so this is true only
        // before the first phrase is added.
        return phrasesAdapter == null || phrasesAdapter?.userCustomList?.size == 0
    }

    private fun showEmptyListAlertPopup() {
        // If list is empty, show 'custom list closing' alert pop-up.
        if (isUserListEmpty()) {
            AlertUtils.showCustomListAlertDialogPopup(activity,
                    resources.getString(R.string.custom_list_alert_title),
                    resources.getString(R.string.custom_list_closing_the_empty_list),
                    resources.getString(R.string.exit_text),
                    resources.getString(R.string.custom_list_alert_cancel),
                    object : AlertUtils.YesNoCallBack {
                        override fun onYesButtonPress() {
                            firestoreHelper?.removeCustomList(getSBActivity(), customList?.listId, object: SuccessFailureCallback {
                                override fun onSuccess() {
                                    activity?.finish()
                                }

                                override fun onFailure() {
                                    AlertUtils.showYesNoDialog(getSBActivity(), getString(R.string.app_name),
                                            getString(R.string.something_went_wrong), AddPhrasesEmptyListCallBack())
                                }
                            })
                        }

                        override fun onNoButtonPress() {}
                    })
        } else {
            activity?.finish()
        }
    }

    private fun trackListEvent(analyticsEvent: AnalyticsEvent) {
        val recorder: AnalyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) ?: return
        val PUBLIC = "Public"
        val PRIVATE = "Private"
        var v: CharSequence?

        when (analyticsEvent) {
            AnalyticsEvent.CUSTOM_LIST_NEW_LIST_CREATED -> {
                val params = HashMap<String, Any>()
                customList?.let { list ->
                    v = list.name
                    if (v != null && v!!.isNotEmpty()) {
                        params["List Name"] = v!!
                    }
                }

                firestoreHelper?.let { helper ->
                    v = helper.getTagName(customList?.tagId)
                    if (v != null && v!!.isNotEmpty()) {
                        params["Category"] = v!!
                    }
                }

                params["Status"] = if (customList?.isPublic == true) PUBLIC else PRIVATE
                recorder.recordEventWithParams(analyticsEvent, params)
            }

            AnalyticsEvent.CUSTOM_LIST_STUDY_SET_BUTTON_PRESSED -> {
                val params = HashMap<String, Any>()
                customList?.let { list ->
                    v = list.name
                    if (v != null && v!!.isNotEmpty()) {
                        params["List Name"] = v!!
                    }
                }

                firestoreHelper?.let { helper ->
                    v = helper.getTagName(customList?.tagId)
                    if (v != null && v!!.isNotEmpty()) {
                        params["Category"] = v!!
                    }
                }

                customList?.let { list ->
                    v = list.listId
                    if (v != null && v!!.isNotEmpty()) {
                        params["List ID"] = v!!
                    }
                }

                customList?.let { list ->
                    v = list.authorId
                    if (v != null && v!!.isNotEmpty()) {
                        params["User ID"] = v!!
                    }
                }

                params["Status"] = if (customList?.isPublic == true) PUBLIC else PRIVATE
                params["Is Author"] = true
                // One is subtracted so the footer entry is not counted; 3 entries report 2
                // phrases.
                params["Total Phrases"] = userCustomList.size - 1
                recorder.recordEventWithParams(analyticsEvent, params)
            }

            else -> {}
        }
    }

    companion object {
        const val FOOTER_VIEW_TYPE = 0
        const val NORMAL_VIEW_TYPE = 1
    }
}
