package com.syvinor.shake.internal

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.view.BlurImageView
import com.syvinor.shake.internal.view.InkView
import com.syvinor.shake.internal.view.PaletteView
import com.syvinor.shake.internal.view.ShakeLogoView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen for marking up one attachment image with ink strokes and blurs; the result is saved back
 * through AttachmentEditorViewModel and the shared ticket form is rebuilt.
 */
internal class TicketMarkFragment : ThemedFragment(R.layout.shake_sdk_ticket_mark_fragment) {

    private val screenWidth: Int
        get() = resources.displayMetrics.widthPixels

    private val sharedStore = ServiceLocator.viewModelStore()

    private var ticketViewModel: AttachmentEditorViewModel? = null
    private var attachmentsState: NewTicketViewModel? = null

    private var inkView: InkView? = null
    private var blurView: BlurImageView? = null

    private var clearButton: ImageView? = null
    private var drawButton: ImageView? = null
    private var blurButton: ImageView? = null
    private var paletteButton: ImageView? = null

    private var buttonsBar: View? = null
    private var paletteView: PaletteView? = null
    private var fadeInAnimator: Animator? = null
    private var fadeOutAnimator: Animator? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLogoVisibility()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventTracker.track(requireActivity())
    }

    /**
     * The palette listener captures this fragment's views, so it is detached before the view
     * hierarchy goes away.
     */
    override fun onDestroyView() {
        paletteView?.setPaletteListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: tool buttons must exist before createAnimators targets buttonsBar and
        // before updateToolTints marks the draw tool as selected.
        initButtons()
        initInkAndBlur()
        initPalette()
        initToolButtons()
        updateLogoVisibility()
        createAnimators()
        updateToolTints(drawButton)

        val attachmentId = arguments?.getString("attachmentId")

        // The ticket state comes from the shared store rather than this fragment, so the
        // attachment list is the one the ticket form holds; with no store, attachment stays null.
        val newTicketState = sharedStore?.let {
            ViewModelProvider(it, ViewModelFactories.forReport(ShakeReport()))
        }
        attachmentsState = newTicketState?.get(NewTicketViewModel::class.java)
        // When no attachment matches the id, or the id argument is missing, null is passed on and
        // no background image is loaded.
        val attachment = attachmentsState?.attachments?.firstOrNull { it.id == attachmentId }

        ticketViewModel = ViewModelProvider(
            this,
            AttachmentEditorViewModelFactory(requireActivity().application)
        )[AttachmentEditorViewModel::class.java]

        ticketViewModel?.attachmentLiveData?.observe(
            viewLifecycleOwner,
            ::loadAttachment
        )

        ticketViewModel?.selectedColorLiveData?.observe(
            viewLifecycleOwner,
            ::loadPaletteColor
        )

        // Set last, after both observers are registered, so loadAttachment runs for this value on
        // the view lifecycle.
        ticketViewModel?.setAttachment(attachment)
    }

    private fun initInkAndBlur() {
        blurView = view?.findViewById(R.id.shake_sdk_blur_view)
        blurView?.setBorderRadius(themeLoader?.borderRadius ?: 0.0f)

        inkView = view?.findViewById(R.id.shake_sdk_ink_view)
        // Strokes vary between 1.5 and 6.0 in width.
        inkView?.setMinStrokeWidth(1.5f)
        inkView?.setMaxStrokeWidth(6.0f)
        inkView?.setBorderRadius(themeLoader?.borderRadius ?: 0.0f)
        // Touching the canvas closes an open palette; the touch itself is not consumed.
        inkView?.setOnTouchListener { _, _ ->
            if (paletteView?.isVisible == true) {
                paletteView?.hidePalette()
            }
            // Returning false lets InkView still draw from the same touch.
            false
        }
    }

    private fun updateLogoVisibility() {
        val logoView = view?.findViewById<ShakeLogoView>(R.id.shake_sdk_logoview)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            logoView?.visibility = View.GONE
        } else {
            logoView?.visibility = View.VISIBLE
        }
    }

    private fun initButtons() {
        view?.findViewById<ImageButton?>(R.id.shake_sdk_submit_button)?.let {
            ViewUtils.setOnClickAction(it) { submitAnnotations() }
        }
        view?.findViewById<ImageButton?>(R.id.shake_sdk_close_button)?.let {
            ViewUtils.setOnClickAction(it) { closeScreen() }
        }
    }

    private fun initPalette() {
        val colorsArray = activity?.resources?.getIntArray(R.array.shake_sdk_palette)

        paletteView = view?.findViewById(R.id.shake_sdk_palette_view)
        paletteView?.setPaletteListener(object : PaletteView.PaletteListener {
            override fun onColorSelected(selectedIndex: Int, selectedColor: Int) {
                inkView?.setColor(selectedColor)
                // Choosing a colour also switches to the draw tool so the new colour is used at
                // once.
                drawButton?.callOnClick()
                ticketViewModel?.setSelectedColor(selectedIndex)
            }

            override fun onVisibilityChanged(isVisible: Boolean) {
                // Once the palette is closed, the tool bar fades back in.
                if (!isVisible) {
                    buttonsBar?.visibility = View.VISIBLE
                    startFadeIn()
                }
            }
        })
        paletteView?.setPaletteColors(colorsArray)
    }

    private fun initToolButtons() {
        buttonsBar = view?.findViewById(R.id.shake_sdk_buttons_bar)

        drawButton = view?.findViewById(R.id.shake_sdk_tools_draw)
        drawButton?.let {
            ViewUtils.setOnClickAction(it) { updateToolTints(drawButton) }
        }

        blurButton = view?.findViewById(R.id.shake_sdk_tools_blur)
        blurButton?.let {
            ViewUtils.setOnClickAction(it) { updateToolTints(blurButton) }
        }

        clearButton = view?.findViewById(R.id.shake_sdk_tools_clear)
        clearButton?.let {
            ViewUtils.setOnClickAction(it) { inkView?.clear() }
        }

        paletteButton = view?.findViewById(R.id.shake_sdk_tools_palette)
        paletteButton?.let {
            ViewUtils.setOnClickAction(it) {
                // Disabled until the fade-out ends and the palette is shown, so repeated taps
                // cannot start overlapping transitions.
                paletteButton?.isEnabled = false
                startFadeOut()
            }
        }
    }

    /**
     * Renders the container with ink and blurs into a bitmap, then keeps only the blurView area.
     */
    private fun captureScreenshot(): Bitmap {
        val screenshotContainer =
            view?.findViewById<ViewGroup>(R.id.shake_sdk_screenshot_container)

        val containerWidth = screenshotContainer?.width ?: 0
        val containerHeight = screenshotContainer?.height ?: 0

        // createBitmap throws on zero width or height, so this must run after layout, with a
        // non-zero container.
        val containerCapture =
            Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.ARGB_8888)
        screenshotContainer?.draw(Canvas(containerCapture))

        // Crop the capture to the area covered by the edited image.
        val r = DimensUtils.relativeBounds(blurView, screenshotContainer)
        val imageWithoutHeader = Bitmap.createBitmap(
            containerCapture,
            r.left,
            r.top,
            r.right - r.left,
            r.bottom - r.top
        )
        // Freed at once because createBitmap with a sub-rectangle gives a separate bitmap; a
        // full-size crop may return the same bitmap, which this would then recycle.
        containerCapture.recycle()

        return imageWithoutHeader
    }

    private fun createFadeInAnimator(): Animator {
        val animator: Animator =
            AnimatorInflater.loadAnimator(activity, R.animator.shake_sdk_fade_in)
        animator.duration = 100
        animator.setTarget(buttonsBar)
        return animator
    }

    private fun createFadeOutAnimator(): Animator {
        val animator: Animator =
            AnimatorInflater.loadAnimator(activity, R.animator.shake_sdk_fade_out)
        animator.duration = 100
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Made visible first so the fade-out is seen even if the bar was hidden.
                buttonsBar?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The palette replaces the tool bar only once the bar has fully faded.
                buttonsBar?.visibility = View.GONE
                paletteView?.showPalette()
                paletteButton?.isEnabled = true
            }
        })
        animator.setTarget(buttonsBar)
        return animator
    }

    private fun startFadeIn() {
        // A null animator evaluates as not false, so nothing starts before createAnimators has
        // run.
        if (fadeInAnimator?.isRunning == false) {
            fadeInAnimator?.start()
        }
    }

    private fun startFadeOut() {
        if (fadeOutAnimator?.isRunning == false) {
            fadeOutAnimator?.start()
        }
    }

    private fun submitAnnotations() {
        // Missing views give empty lists rather than skipping the save.
        val drawings = inkView?.drawings ?: arrayListOf()
        val blurs = blurView?.blurs ?: arrayListOf()
        val editedImage = captureScreenshot()

        ticketViewModel?.setDrawingsAndBlurs(drawings, blurs)
        ticketViewModel?.saveEditedImage(editedImage)

        // Rebuilt after saving so the form shows the edited image.
        attachmentsState?.rebuildForm()
    }

    private fun createAnimators() {
        fadeInAnimator = createFadeInAnimator()
        fadeOutAnimator = createFadeOutAnimator()
    }

    private fun loadAttachment(attachment: Attachment?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Decoding and cropping run off the main thread; the views are touched only after
            // returning to the main dispatcher.
            val bitmap = withContext(Dispatchers.IO) {
                val boundingRect = DimensUtils.relativeBounds(blurView, requireView())

                // The edited image is cropped to the blurView bounds relative to the whole
                // fragment view, e.g. bounds 0,120,1080,1800 keep a 1080×1680 region.
                attachment?.editedImageBitmap()?.let {
                    BitmapUtils.crop(
                        it,
                        right = boundingRect.right,
                        left = boundingRect.left,
                        top = boundingRect.top,
                        bottom = boundingRect.bottom
                    )
                }
            }

            inkView?.visibility = View.VISIBLE
            blurView?.visibility = View.VISIBLE

            if (bitmap != null) {
                val scaledBitmap = ViewUtils.scaleToWidth(
                    bitmap,
                    screenWidth
                )
                blurView?.setContent(scaledBitmap, attachment?.blurs ?: arrayListOf())
            }

            // Tints are refreshed because inkView's colour may have changed since onViewCreated.
            updateToolTints(drawButton)
        }
    }

    private fun loadPaletteColor(selectedColor: Int?) {
        // A null selection falls back to the first palette entry.
        paletteView?.setSelectedIndex(selectedColor ?: 0)
    }

    private fun updateToolTints(selectedTool: ImageView?) {
        val tools = listOfNotNull(drawButton, blurButton)

        for (tool in tools) {
            if (tool == selectedTool) {
                // The active tool is tinted with the current ink colour; the others use the
                // theme's secondary text colour.
                tool.setColorFilter(inkView?.color ?: 0)
            } else {
                tool.setColorFilter(
                    ColorUtils.resolveColor(
                        themeLoader?.secondaryTextColor ?: 0
                    ),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    companion object
}

/** The image as last edited, read from its editing file. */
private fun Attachment.editedImageBitmap(): Bitmap? = FileUtils.decodeBitmap(editingFile)
