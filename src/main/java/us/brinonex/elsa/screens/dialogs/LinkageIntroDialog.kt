package us.brinonex.elsa.screens.dialogs

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment

import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.ViewUtils

/**
 * Full-screen intro for the linkage game; cancelling it by any route reports back through
 * closedCallBack exactly once via onCancel.
 */
class LinkageIntroDialog(val activity: ScreenBase, var closedCallBack: ViewClosedCallBack) : DialogFragment() {

    private var rootView: View? = null
    private var introImageView: ImageView? = null
    private var exampleTextView: TextView? = null
    private var exampleTranscriptTextView: TextView? = null
    private var hintTextView: TextView? = null
    private var gotItButton: TextView? = null

    companion object {
        @JvmStatic
        fun newInstance(activity: ScreenBase, closedCallBack: ViewClosedCallBack): LinkageIntroDialog {
            return LinkageIntroDialog(activity, closedCallBack)
        }
    }

    private fun bindViews(view: View?) {
        // With no inflated view there is nothing to bind, so a visible dialog is cancelled rather
        // than shown empty.
        if (view == null) {
            if (dialog != null && dialog!!.isShowing) {
                dialog?.cancel()
            }
            return
        }

        introImageView = view.findViewById(R.id.iv_intro)
        exampleTextView = view.findViewById(R.id.tv_example)
        exampleTranscriptTextView = view.findViewById(R.id.tv_example_transcript)
        hintTextView = view.findViewById(R.id.tv_hint)
        gotItButton = view.findViewById(R.id.txt_got_it)

        var bmp = BitmapFactory.decodeResource(resources, R.drawable.linkage_game_intro)
        // Only the top two corners are rounded, with radius 10, using the bitmap's own size.
        val newBmp = ViewUtils.getRoundedCornerBitmap(activity, bmp, bmp.width, bmp.height, 10, true, true, false, false)
        introImageView?.setImageBitmap(newBmp)


        exampleTranscriptTextView?.text = "/gʊd/ + /ˈivnɪŋ/ ⟶ /gʊ’divnɪŋ/"
        // Span offsets index this exact string; editing the transcript means recounting them, or
        // the wrong letters turn red.
        val spantext = SpannableString("/gʊd/ + /ˈivnɪŋ/ ⟶ /gʊ’divnɪŋ/")
        // Offsets 3 to 4, 9 to 11 and 22 to 25 mark the sounds that join across the word boundary.
        spantext.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.red)), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spantext.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.red)), 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spantext.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.red)), 22, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        exampleTranscriptTextView?.text = spantext

        hintTextView?.setText(HtmlCompat.fromHtml(activity.getString(R.string.linkage_hint), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
        exampleTextView?.setText(HtmlCompat.fromHtml(activity.getString(R.string.linkage_good_evening), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)


        // Cancel rather than dismiss, so onCancel fires and the callback runs.
        gotItButton?.setOnClickListener {
            dialog?.cancel()
        }

    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        closedCallBack.onViewClosed()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        var window: Window? = null
        if (dialog != null) {
            window = dialog!!.window
            // Feature requests must come before any content is added, so this stays ahead of the
            // inflate below.
            window?.requestFeature(STYLE_NO_TITLE)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))

            // Back presses and outside taps are blocked, leaving the button as the only way out.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)

        }
        rootView = inflater.inflate(R.layout.dialog_linkage_intro, container)
        bindViews(rootView)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // The window fills the screen; it is set here because the window is sized after
            // onCreateView.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.setBackgroundDrawableResource(android.R.color.black)
        }
    }

    interface ViewClosedCallBack {
        fun onViewClosed()
    }

}
