package com.syvinor.shake.internal

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import java.io.File

/**
 * Screen for composing a new ticket. It builds its view model from the stored draft, shows the
 * attachment list and the send button, and turns one-off view model events into dialogs, viewers
 * and navigation.
 */
internal class NewTicketFragment :
    ThemedFragment(R.layout.shake_sdk_new_ticket_fragment) {

    companion object {
        private const val MAX_FILES_NUM = 10

        private const val ATTACHMENT_SCREENSHOT = 0
        private const val ATTACHMENT_RECORDING = 1
        private const val ATTACHMENT_BROWSE = 2
    }

    private val reportLiveData = ServiceLocator.viewModelStore()
    private val draftStore = ServiceLocator.invocationData()

    private var viewModel: NewTicketViewModel? = null
    private var toolbarController: ScrollFadeListener? = null

    // Component-driven RecyclerView adapter.
    private val attachmentAdapter = FormComponentAdapter()

    /**
     * Registered in a property initializer because result launchers must be registered before the
     * fragment is created. The uri is null when the user leaves the picker without choosing, and
     * then nothing is added.
     */
    private val filePickerLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let { viewModel?.addOtherAttachment(it) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.attach(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupToolbar must run before setupRecyclerView, because it creates toolbarController.
        // Otherwise the scroll listener that fades the title would never be attached.
        setupToolbar()
        setupRecyclerView()
        setupSubmitButton()

        // With no draft, empty paths and a fresh ShakeReport are used, so the prefill calls below
        // still run with empty input.
        val paths           = draftStore?.screenshotPath ?: ""
        val recordingPath    = draftStore?.videoPath ?: ""
        val initialReport = draftStore?.report ?: ShakeReport()

        // If the store is missing, viewModel stays null and none of the observers or prefill calls
        // below run.
        viewModel = reportLiveData?.let {
            ViewModelProvider(it, ViewModelFactories.forReport(initialReport))[NewTicketViewModel::class.java]
        }

        viewModel?.apply {
            // Observers are registered before the prefill and drawing-prompt calls, so the
            // fragment is already listening when those calls raise events. All observers are tied
            // to viewLifecycleOwner, so they stop when the view is destroyed.
            formState.observe(viewLifecycleOwner, ::updateUi)
            fileAttachEvent.observe(viewLifecycleOwner, ::showAttachmentsDialog)
            videoAttachmentEvent.observe(viewLifecycleOwner, ::showVideoAttachment)
            imageAttachmentEvent.observe(viewLifecycleOwner, ::showImageAttachment)
            otherAttachmentEvent.observe(viewLifecycleOwner, ::showOtherAttachment)
            pickerEvent.observe(viewLifecycleOwner, ::showPickerItemsDialog)
            inspectEvent.observe(viewLifecycleOwner, ::navigateInspect)
            logoEvent.observe(viewLifecycleOwner, ::openShakeWebsite)
            fileSizeErrorEvent.observe(viewLifecycleOwner, ::showFileSizeLimitDialog)
            fileLimitEvent.observe(viewLifecycleOwner, ::showFilesNumLimitDialog)
            drawingPromptEvent.observe(viewLifecycleOwner, ::showDrawingInfoDialog)
            unreadEvent.observe(viewLifecycleOwner, ::showUnreadBadge)
            submittedEvent.observe(viewLifecycleOwner, ::finishReport)
            formValid.observe(viewLifecycleOwner, ::setSendButtonEnabled)

            // Prefill with the draft's capture paths.
            addScreenshotAttachment(paths)
            // Screenshot first, then recording. This order decides which is added first.
            addVideoAttachment(recordingPath)

            // Runs after the attachments are added.
            showDrawingPromptIfNeeded()
        }
    }

    private fun setupRecyclerView() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = attachmentAdapter
        toolbarController?.let { recyclerView?.addOnScrollListener(it) }
    }

    private fun setupSubmitButton() {
        view?.findViewById<View>(R.id.shake_sdk_submit_button)?.setOnClickListener {
            viewModel?.onSendPressed()
        }
        val bgSubmitButton = view?.findViewById<View>(R.id.shake_sdk_background_submit_button)
        // Without a context the fallback 0 is the fully transparent colour int.
        val color          = context?.getColor(R.color.shake_sdk_primary_color) ?: 0
        bgSubmitButton?.setBackgroundColor(color)
    }

    private fun setupToolbar() {
        val d = context?.getDrawable(R.drawable.shake_sdk_ic_back)
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val toolbar = toolbarRoot?.findViewById<MaterialToolbar>(R.id.shake_sdk_toolbar)
        toolbar?.navigationIcon = d
        toolbar?.setNavigationOnClickListener { cancelScreen() }
        val item = toolbar?.menu?.findItem(R.id.shake_sdk_action_close)
        item?.setOnMenuItemClickListener { dismissScreen(); true }
        val toolbarTitle = toolbarRoot?.findViewById<TextView>(R.id.shake_sdk_toolbar_title)
        toolbarTitle?.text = context?.getString(R.string.shake_sdk_new_ticket_title)
        toolbarController = ScrollFadeListener(toolbarTitle)
    }

    private fun updateUi(ui: ComponentList) {
        // Forward UI components to the RecyclerView adapter.
        attachmentAdapter.submitList(ui.components)
    }

    private fun showImageAttachment(attachment: Attachment) {
        listener?.showImage(attachment)
    }

    private fun showVideoAttachment(attachment: Attachment) {
        openFile(attachment.editingFile, attachment.mimeType)
    }

    private fun showPickerItemsDialog(picker: PickerComponent) {
        // Each label is taken from the literal text first, then the string resource, and finally
        // the empty string. The icon follows the same order but may end up null.
        val pickerItems = picker.items.map {
            ListDialogItem(
                it.id,
                it.textValue
                    ?: it.text?.let { resId -> context?.getString(resId) }
                    ?: "",
                it.iconValue ?: it.icon?.let { resId -> requireContext().getDrawable(resId) },
            )
        }
        val pickerDialog = BottomSheetListDialog(picker.titleRes, picker.subtitle, pickerItems)
        pickerDialog.setOnItemClickListener {
            // Passes the picker along with the chosen item, so one handler can serve every picker.
            viewModel?.onItemPressed(picker, it)
        }
        pickerDialog.build(context).show()
    }

    private fun showOtherAttachment(attachment: Attachment) {
        // Do nothing
    }

    private fun navigateInspect(navigate: Boolean) {
        listener?.openInspect()
    }

    private fun setSendButtonEnabled(enabled: Boolean) {
        view?.findViewById<MaterialButton>(R.id.shake_sdk_submit_button)?.apply {
            if (enabled) {
                alpha = 1.0f
                isEnabled = true
            } else {
                // A dimmed alpha together with disabled clicks shows that the form is not ready to
                // send.
                alpha = 0.3f
                isEnabled = false
            }
        }
    }

    private fun showAttachmentsDialog(show: Boolean) {
        val attachmentsDialogItems = mutableListOf<ListDialogItem>()

        // The ids used here must match the when branches in the click listener below.
        attachmentsDialogItems.add(
            ListDialogItem(
                ATTACHMENT_SCREENSHOT,
                requireContext().getString(R.string.shake_sdk_dialog_add_attachment_grab_screenshot),
                requireContext().getDrawable(R.drawable.shake_sdk_ic_add_attachment_grab_screenshot)
            )
        )

        // Do not show screen-recording option for Android 14 or higher if recording permission
        // is not granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
            ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // On versions before Android 14 the item is always offered, with no permission check.
            attachmentsDialogItems.add(
                ListDialogItem(
                    ATTACHMENT_RECORDING,
                    requireContext().getString(R.string.shake_sdk_dialog_add_attachment_record_screen),
                    requireContext().getDrawable(R.drawable.shake_sdk_ic_add_attachment_record_screen)
                )
            )
        }

        attachmentsDialogItems.add(
            ListDialogItem(
                ATTACHMENT_BROWSE,
                requireContext().getString(R.string.shake_sdk_dialog_add_attachment_browse_locations),
                requireContext().getDrawable(R.drawable.shake_sdk_ic_add_attachment_browse_locations)
            )
        )

        val addAttachmentDialog =
            BottomSheetListDialog(R.string.shake_sdk_dialog_add_attachment_title, null, attachmentsDialogItems)
        addAttachmentDialog.setOnItemClickListener {
            // Any id without a branch is ignored.
            when (it.id) {
                ATTACHMENT_SCREENSHOT -> listener?.addScreenshotAttachment()
                ATTACHMENT_RECORDING   -> listener?.addRecordingAttachment()
                ATTACHMENT_BROWSE      -> openFilePicker()
            }
        }

        addAttachmentDialog.build(context).show()
    }

    private fun openFilePicker() {
        // This will launch a file-picker with all possible file types available
        filePickerLauncher.launch("*/*")
    }

    private fun openFile(filePath: String, mimeType: String) {
        try {
            context?.let {
                // The file is shared through a content uri, and the read grant lets the external
                // viewer open it without storage permission.
                val uri = FileUris.getUriForFile(it, File(filePath))
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, mimeType)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
            }
        } catch (e: Exception) {
            // Failures such as having no app for this MIME type are logged rather than crashing
            // the screen.
            DebugModeLogger.error("Failed to open file", e)
        }
    }

    private fun showDrawingInfoDialog(show: Boolean) {
        val title   = context?.getString(R.string.shake_sdk_dialog_drawing_info_title)
        val message = context?.getString(R.string.shake_sdk_dialog_drawing_info_message)
        val buttonText = context?.getString(R.string.shake_sdk_dialog_drawing_info_button)
        DialogConfig(title, message, buttonText).build(context).show()
    }

    private fun showUnreadBadge(show: Boolean) {
        val toolbarRoot = view?.findViewById<FrameLayout>(R.id.shake_sdk_toolbar_root)
        val badge = toolbarRoot?.findViewById<ImageView>(R.id.shake_sdk_toolbar_badge)
        // GONE rather than INVISIBLE, so the badge gives up its space in the toolbar.
        if (show) badge?.visibility = View.VISIBLE else badge?.visibility = View.GONE
    }

    private fun showFileSizeLimitDialog(maxSize: Long) {
        val title   = context?.getString(R.string.shake_sdk_dialog_attachments_size_limit_title)
        val message = context?.getString(
            R.string.shake_sdk_dialog_attachments_size_limit_message,
            MAX_FILES_NUM.toString(),
            (maxSize / 1024 / 1024).toString()
        )
        val buttonText = context?.getString(R.string.shake_sdk_dialog_attachments_limit_button)
        DialogConfig(title, message, buttonText).build(context).show()
    }

    private fun showFilesNumLimitDialog(show: Boolean) {
        val title   = context?.getString(R.string.shake_sdk_dialog_attachments_num_limit_title)
        val message = context?.getString(
            R.string.shake_sdk_dialog_attachments_num_limit_message, MAX_FILES_NUM.toString()
        )
        val buttonText = context?.getString(R.string.shake_sdk_dialog_attachments_limit_button)
        DialogConfig(title, message, buttonText).build(context).show()
    }

    private fun openShakeWebsite(show: Boolean) {
        val shakeWebsiteUrl = activity?.getString(R.string.shake_sdk_logo_link)
        // openUrl only runs when the link string could be read, which needs an attached activity.
        shakeWebsiteUrl?.let { ActivityUtils.openUrl(requireActivity(), it) }
    }

    private fun finishReport(finish: Boolean) {
        listener?.onReportFinished()
    }
}
