package us.brinonex.elsa.screens.onboarding.v2

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import us.brinonex.elsa.R
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.global.RunTimeConfig
import us.brinonex.elsa.screens.home.NonScrollListView
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler
import us.brinonex.elsa.screens.onboarding.OnBoardingVersion
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.ViewUtils

/**
 * Hosts the native-language step of onboarding. The layout and the list setup both depend on
 * whether RunTimeConfig reports the V4 onboarding version, so onCreateView and onViewCreated must
 * keep the same check.
 */
class SelectNativeLanguageFragment : Fragment() {

    private var languageListView: NonScrollListView? = null
    private var displayLanguageListView: NonScrollListView? = null
    private var translateLanguageListView: NonScrollListView? = null
    private var displayLanguages: MutableList<Language>? = null
    private var translateLanguages: MutableList<Language>? = null
    private var languageSelectedListener: OnLanguageSelected? = null

    private fun setUpLanguageLists() {
        displayLanguages = Language.getListDisplayLanguagesExcludeEnglish()
        translateLanguages = LocaleHelper.getSupportedTranslateLanguages()

        // activity!! throws if the fragment is detached. This only runs from onViewCreated, while
        // it is attached.
        val translateLanguageAdapter = LanguageAdapter(activity!!, R.layout.language_item_ftue_v4, translateLanguages ?: arrayListOf(), true)
        val displayLanguageAdapter = LanguageAdapter(activity!!, R.layout.language_item_ftue_v4, displayLanguages ?: arrayListOf(), true)

        displayLanguageListView?.adapter = displayLanguageAdapter
        translateLanguageListView?.adapter = translateLanguageAdapter
    }

    private fun bindOnboardingViews(view: View) {
        val tvTitleDes = view.findViewById<TextView>(R.id.tv_on_board_title_des)
        val tvSubDes = view.findViewById<TextView>(R.id.tv_on_board_sub_des)

        val onboardingContent = OnBoardingHandler.getOnBoardingContent()
        // An empty or missing remote title falls back to the bundled string resource. The subtitle
        // below follows the same rule.
        tvTitleDes.text = onboardingContent.nativeLanguageTitle.let {
            if (it.isNullOrEmpty()) getString(R.string.what_is_your_native_language)
            else onboardingContent.nativeLanguageTitle
        }

        tvSubDes.text = onboardingContent.nativeLanguageSubtitle.let {
            if (it.isNullOrEmpty()) getString(R.string.native_language_subtitle)
            else onboardingContent.nativeLanguageSubtitle
        }

        // A safe cast, so a layout without a NonScrollListView under this id leaves the field null
        // and skips its adapter and listener.
        displayLanguageListView = view.findViewById<View>(R.id.lv_display_language) as? NonScrollListView
        translateLanguageListView = view.findViewById<View>(R.id.lv_translate_language) as? NonScrollListView

        // The position is read from the list captured when the adapter was set. The !! throws if a
        // click arrives before setUpLanguageLists has run.
        displayLanguageListView?.setOnItemClickListener { _, _, position, _ ->
            languageSelectedListener?.onLanguageSelected(displayLanguages!![position])
        }

        translateLanguageListView?.setOnItemClickListener { _, _, position, _ ->
            languageSelectedListener?.onLanguageSelected(translateLanguages!![position])
        }
    }

    private fun setUpLanguageList(view: View) {
        languageListView = view.findViewById(R.id.lv_language)
        displayLanguages = LocaleHelper.getSupportedTranslateLanguages()

        displayLanguages?.let { list ->
            val extras = Language.getLangExcludingListAndEnglish(list)

            // This appends to the list the helper returned. Translate languages come first, then
            // the remaining non-English languages.
            list.addAll(extras)
        }

        // The adapter gets a distinct copy while clicks index into displayLanguages itself. If the
        // merged list holds duplicates, the positions shift and a tap past the first duplicate
        // reports the wrong language.
        languageListView?.adapter = LanguageAdapterV42(activity, R.layout.ftue_language_item_v4_2, displayLanguages?.distinct())

        languageListView?.setOnItemClickListener { _, _, position, _ ->
            displayLanguages?.let {
                val language = it[position]
                language?.let {
                    languageSelectedListener?.onLanguageSelected(it)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The safe cast yields null instead of throwing, so a host that doesn't implement
            // OnLanguageSelected just gets no selection callbacks.
            languageSelectedListener = context as? OnLanguageSelected
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    /**
     * Only an exact match with the V4 version picks the V4 layout. A null config or any other
     * version gets the v4_2 layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val runTimeConfig: RunTimeConfig? = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG)
        return inflater.inflate(if (runTimeConfig?.onBoardingVersion == OnBoardingVersion.V4.version) R.layout.select_native_language_fragment_v4 else
            R.layout.native_language_fragment_v4_2,container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val runTimeConfig: RunTimeConfig? = GlobalContext.get(GlobalContext.RUN_TIME_CONFIG)

        if (runTimeConfig?.onBoardingVersion == OnBoardingVersion.V4.version) {
            bindOnboardingViews(view)
            setUpLanguageLists()
        } else {
            setUpLanguageList(view)
        }
    }

    /**
     * Both the context and the list must be non-null, or construction throws.
     */
    inner class LanguageAdapterV42(context_: Context?, resource: Int, languageList: List<Language>?) : ArrayAdapter<Language>(context_!!, resource, languageList!!) {
        private val adapterContext: Context = context_!!
        private val languages: List<Language>? = languageList

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder?
            val view: View

            if (convertView == null) {
                view = LayoutInflater.from(adapterContext).inflate(R.layout.ftue_language_item_v4_2, parent, false)

                holder = ViewHolder()
                holder.flagView = view.findViewById<ImageView>(R.id.iv_flag)
                holder.languageView = view.findViewById<TextView>(R.id.tv_language)
                holder.separatorLine = view.findViewById(R.id.separator_line)
                holder.backgroundView = view.findViewById(R.id.ll_item_parent)

                view.tag = holder
            } else {
                view = convertView
                // Recycled rows were all inflated in the branch above, so the tag always holds a
                // ViewHolder.
                holder = view.tag as ViewHolder
            }

            languages?.let {
                val language = it[position]
                // Decodes and rounds the flag on every bind, recycled rows included, with a 2.5dp
                // corner radius converted to pixels.
                val flagBitmap = BitmapFactory.decodeResource(this@SelectNativeLanguageFragment.resources, language.newDrawableId)
                holder.languageView?.text =  language.language
                val roundedCornerBitmap = ViewUtils.getRoundedCornerBitmap(flagBitmap,
                        ViewUtils.convertDpToPixel(2.5F, this@SelectNativeLanguageFragment.activity).toInt())
                holder.flagView?.setImageBitmap(roundedCornerBitmap)

                // The last row hides its separator. With a single item, position 0 is also the
                // last, so it gets the top background and no separator.
                if (position == it.size - 1) {
                    holder.separatorLine?.visibility = View.GONE
                } else {
                    holder.separatorLine?.visibility = View.VISIBLE
                }

                if (position == 0) {
                    holder.backgroundView?.setBackgroundResource(R.drawable.ftue_v5_top_item_selector)
                } else if (position == it.size - 1) {
                    holder.backgroundView?.setBackgroundResource(R.drawable.ftue_v5_bottom_item_selector)
                } else {
                    holder.backgroundView?.setBackgroundResource(R.drawable.ftue_item_selector)
                }
            }

            return view
        }

        inner class ViewHolder {
            var flagView: ImageView? = null
            var languageView: TextView? = null
            var separatorLine: View? = null
            var backgroundView: View? = null
        }
    }

    /**
     * The host activity implements this interface to receive the chosen language.
     */
    interface OnLanguageSelected {
        fun onLanguageSelected(languageItem: Language)
    }
}
