package us.brinonex.elsa.screens.home.custom.list

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.ArrayList
import java.util.Collections
import org.apmem.tools.layouts.FlowLayout
import us.brinonex.elsa.R
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CLTag
import us.brinonex.elsa.utils.ViewUtils

class SelectCategoryTagFragment : Fragment() {
    internal var tagsLayout: FlowLayout? = null
    internal var firestoreHelper: CustomListFirestoreHelper? = null
    internal var privacySettingLayout: RelativeLayout? = null
    internal var privacySwitch: SwitchCompat? = null
    internal var finishButton: TextView? = null
    internal var selectedTagId = ""
    internal var selectedTagName = ""
    var tags: MutableList<CLTag>? = ArrayList()

    private fun addTagViews(tags: List<CLTag>?) {
        activity?.let { activity ->
            val createListActivity = activity as? CreateListScreenActivity

            tags?.forEach { tag ->
                val v = LayoutInflater.from(activity)
                        .inflate(R.layout.custom_list_tag_item_layout,
                                activity.window.decorView as ViewGroup, false)
                val tagNameTv: TextView = v.findViewById(R.id.tag)
                // Get resource string
                val tagName = tag.tagId?.let { tagId ->
                    firestoreHelper?.getResourceStringTagName(activity, tagId)
                }
                tagNameTv.text = tagName

                tag.tagBgGradientColor?.let {
                    // A gradient needs two colours, so a single parsed colour is used twice.
                    val colors = getIntColor(it).let { parsed -> if (parsed.size == 1) parsed + parsed else parsed }
                    if (colors.isNotEmpty()) {
                        val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
                        // A radius far larger than the tag's height gives fully rounded ends.
                        gradient.cornerRadius = ViewUtils.convertDpToPixel(123f, activity)
                        tagNameTv.background = gradient
                    }
                }

                tagNameTv.setOnClickListener(TagClickListener(tag, this, tags))
                tagsLayout?.addView(v)
            }

            finishButton?.setOnClickListener(FinishClickListener(createListActivity, this, tags))
        }
    }

    private fun sortTags() {
        // Ascending by category list order
        Collections.sort(tags, TagOrderComparator.ORDER_COMPARATOR)
    }

    private class TagOrderComparator : Comparator<CLTag> {
        override fun compare(t1: CLTag?, t2: CLTag?): Int {
            val result = t2?.categoryListOrder?.toInt()?.let { otherOrder ->
                t1?.categoryListOrder?.toInt()?.compareTo(otherOrder)
            }
            // Sorting throws if either tag or its categoryListOrder is null, so every listed tag
            // needs an order.
            return result ?: throw NullPointerException()
        }

        companion object {
            val ORDER_COMPARATOR = TagOrderComparator()
        }
    }

    internal fun updateTagColors() {
        // Until a tag is picked, tags keep the gradient backgrounds set when they were added.
        if (selectedTagId.isNotEmpty()) {
            (0 until (tagsLayout?.childCount ?: 0)).forEach {
                val textView = tagsLayout?.getChildAt(it)?.findViewById<TextView>(R.id.tag)

                // The selection is matched by displayed name, not id, so tags that resolve to the
                // same name are highlighted together.
                if (textView?.text == selectedTagName) {
                    textView?.setTextColor(ContextCompat.getColor(activity ?: throw NullPointerException(), R.color.white))
                    textView?.setBackgroundResource(R.drawable.custom_list_tag_black_bg)
                } else {
                    textView?.setTextColor(ContextCompat.getColor(activity ?: throw NullPointerException(), R.color.custom_list_grey_text_color))
                    textView?.setBackgroundResource(R.drawable.custom_list_white_bg)
                }
            }
        }
    }

    private class TagClickListener(val tag: CLTag, val fragment: SelectCategoryTagFragment,
                                   tags: List<CLTag>?) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A null tagId leaves selectedTagId empty, which updateTagColors treats as no
            // selection, so no colors change.
            fragment.selectedTagId = tag.tagId ?: ""
            val tagId = tag.tagId
            fragment.selectedTagName = if (tagId != null) {
                fragment.firestoreHelper?.getResourceStringTagName(fragment.activity, tagId) ?: ""
            } else ""

            fragment.updateTagColors()
            fragment.privacySettingLayout?.visibility = View.VISIBLE
            // Finish stays tied to having clicked a tag at least once.
            fragment.finishButton?.isEnabled = true
        }
    }

    private class FinishClickListener(val activity: CreateListScreenActivity?, val fragment: SelectCategoryTagFragment,
                                      tags: List<CLTag>?) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A missing switch counts as unchecked.
            activity?.updateTagAndPublic(fragment.selectedTagId, fragment.privacySwitch?.isChecked ?: false)
            activity?.nextPage()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.custom_list_select_category_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tagsLayout = view.findViewById(R.id.tags_layout)
        privacySettingLayout = view.findViewById(R.id.privacy_setting_layout)
        finishButton = view.findViewById(R.id.continue_button)
        privacySwitch = view.findViewById(R.id.privacy_switch)

        // A host other than CreateListScreenActivity makes this cast throw.
        firestoreHelper = (activity as CreateListScreenActivity).getSession()
        tags = firestoreHelper?.listTag?.toMutableList()
        // The first entry of the helper's list is dropped before sorting, so it never gets a view;
        // an empty list is left as is.
        if ((tags?.size ?: 0) > 0) tags?.removeAt(0)
        sortTags()
        addTagViews(tags)
    }

    /**
     * Unparseable codes are dropped, so ["#FF0000", "bad"] yields a single color.
     */
    fun getIntColor(colorCodes: List<String>?): IntArray = (colorCodes ?: emptyList()).mapNotNull {
        try {
            return@mapNotNull Color.parseColor(it)
        } catch (e: Exception) {
            return@mapNotNull null
        }
    }.toIntArray()
}
