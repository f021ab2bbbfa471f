package com.syvinor.shake.internal

import android.app.Application
import android.net.Uri
import android.text.InputType
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.R
import com.syvinor.shake.form.ShakeAttachments
import com.syvinor.shake.form.ShakeEmail
import com.syvinor.shake.form.ShakeForm
import com.syvinor.shake.form.ShakeInspectButton
import com.syvinor.shake.form.ShakePicker
import com.syvinor.shake.form.ShakeTextInput
import com.syvinor.shake.form.ShakeTitle
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class NewTicketViewModel(
    application: Application,
    val shakeReport: ShakeReport,
    private val shakeForm: ShakeForm,
    private val submitter: ShakeReportFiller?,
    private val attachmentCreator: ReportRepository?,
    private val callbacks: ViewModelDependencyB?,
) : AndroidViewModel(application) {

    val formState: MutableLiveData<ComponentList> = MutableLiveData()

    val validatorState: MutableLiveData<Boolean> = MutableLiveData()

    /** Whether every field of the form is valid, as validatorState holds it. */
    val formValid: MutableLiveData<Boolean>
        get() = validatorState

    val fileAttachEvent: MutableLiveData<Boolean> = SingleLiveEvent()

    val videoAttachmentEvent: MutableLiveData<Attachment> = SingleLiveEvent()

    val imageAttachmentEvent: MutableLiveData<Attachment> = SingleLiveEvent()

    val otherAttachmentEvent: MutableLiveData<Attachment> = SingleLiveEvent()

    val pickerEvent: MutableLiveData<PickerComponent> = SingleLiveEvent()

    val inspectEvent: MutableLiveData<Boolean> = SingleLiveEvent()

    val logoEvent: MutableLiveData<Boolean> = SingleLiveEvent()

    val fileSizeErrorEvent: MutableLiveData<Long> = SingleLiveEvent()

    val fileLimitEvent: MutableLiveData<Boolean> = SingleLiveEvent()

    val drawingPromptEvent: MutableLiveData<Boolean> = SingleLiveEvent()

    val navigateEvent: MutableLiveData<ShakeReportType?> = SingleLiveEvent()

    val unreadEvent: MutableLiveData<Boolean> = MutableLiveData()

    val submittedEvent: MutableLiveData<Boolean> = SingleLiveEvent()

    val attachments = mutableListOf<Attachment>()

    private val textValues = mutableMapOf<Int, String?>()

    private val toggleValues = mutableMapOf<Int, Boolean>()

    private val pickerSelections = mutableMapOf<Int, Int>()

    private val fieldValidity = mutableMapOf<Int, Boolean>()

    /**
     * The form must exist before anything observes formState, so it is built first.
     */
    init {
        rebuildForm()
        showDrawingPromptIfNeeded()
        loadInitialData()
    }

    private fun loadInitialData() {
        viewModelScope.launch {
            callbacks?.execute(ViewModelDependencyB.Params(""))?.collect { unreadEvent.value = it }
        }
    }

    fun onSendPressed() {
        Logger.info("Send button pressed")

        // The flag is set before filling so the filler sees the report as user-reported.
        shakeReport.userReported = true

        submitter?.fillReport(shakeReport, attachments, formState.value?.items)

        val formType = if (shakeReport.isCrashReport) "crash" else "feedback"

        val fields = shakeReport.customFields?.associate { field ->
            field.label.orEmpty() to field.value.orEmpty()
        } ?: emptyMap()
        // Custom fields with a null label or value are passed as empty strings; a duplicate label
        // keeps only its last value.
        ShakeGlobals.getGlobalConfig()?.shakeSubmitListener?.onShakeSubmit(formType, fields)

        submittedEvent.value = true
    }

    fun showDrawingPromptIfNeeded() {
        // The prompt is shown once per install: the flag is stored before the event fires.
        if (!SharedPreferencesUtils.contains(getApplication<Application>(), "is_drawing_prompt_shown")) {
            SharedPreferencesUtils.putBoolean(getApplication<Application>(), "is_drawing_prompt_shown", true)
            drawingPromptEvent.value = true
        }
    }

    private fun onTextChanged(field: InputComponent, value: String) {
        textValues[field.id] = value

        val isValid = when {
            // A required field must be non-blank and pass its validator; a missing validator
            // accepts any text.
            field.required -> !value.isBlank() && (field.validator?.invoke(value) ?: true)
            // An optional field left blank is valid even when its validator would reject the empty
            // string.
            value.isBlank() -> true
            else -> field.validator?.invoke(value) ?: true
        }
        fieldValidity[field.id] = isValid
        // The send state is valid only while no field has been marked invalid; fields never edited
        // have no entry and count as valid.
        validatorState.value = !fieldValidity.containsValue(false)
        rebuildForm()
    }

    private fun onToggleChanged(field: InputComponent, value: Boolean) {
        toggleValues[field.id] = value
        rebuildForm()
    }

    fun onItemPressed(picker: PickerComponent, item: ListDialogItem) = onPickerItemSelected(picker, item.id)

    fun onPickerItemSelected(picker: PickerComponent, index: Int) {
        Logger.info("Picker item selected")
        pickerSelections[picker.id] = index
        rebuildForm()
    }

    fun addScreenshotAttachment(path: String) {
        // A path already attached is ignored, so the same screenshot or video is never added
        // twice.
        if (attachments.any { it.originalFile == path }) return

        Logger.info("Adding screenshot attachment: $path")

        val newAttachment = attachmentCreator?.createScreenshotAttachment(path)
        if (newAttachment != null) {
            attachments.add(newAttachment)
            rebuildForm()
        }
    }

    fun addVideoAttachment(path: String) {
        if (attachments.any { it.originalFile == path }) return

        Logger.info("Adding video attachment: $path")

        val newAttachment = attachmentCreator?.createVideoAttachment(path)
        if (newAttachment != null) {
            attachments.add(newAttachment)
            rebuildForm()
        }
    }

    fun addOtherAttachment(uri: Uri) {
        val application: Application = getApplication()
        val contentSize = FileUtils.getContentSize(application, uri)

        // 10 MB
        if (contentSize >= 10485760L) {
            Logger.warning("File size is too large.")
            fileSizeErrorEvent.value = contentSize
            return
        }

        Logger.info("Adding other attachment: $uri")

        val newAttachment = attachmentCreator?.createFileAttachment(uri)
        if (newAttachment != null) {
            attachments.add(newAttachment)
            rebuildForm()
        }
    }

    private fun onFileAttachPressed() {
        Logger.info("File attach pressed")
        // At 10 attachments the picker is not opened; fileLimitEvent is raised instead.
        if (attachments.size >= 10) {
            Logger.warning("File number limit reached.")
            fileLimitEvent.value = true
        } else {
            fileAttachEvent.value = true
        }
    }

    private fun onFileRemovePressed(attachmentIndex: Int) {
        Logger.info("File removed pressed: $attachmentIndex")
        // The index comes from the current form list; it stays aligned only because every change
        // to attachments rebuilds the form.
        attachments.removeAt(attachmentIndex)
        rebuildForm()
    }

    private fun onVideoAttachmentPressed(attachmentIndex: Int) {
        Logger.info("Video attachment pressed: $attachmentIndex")
        videoAttachmentEvent.value = attachments[attachmentIndex]
    }

    private fun onImageAttachmentPressed(attachmentIndex: Int) {
        Logger.info("Image attachment pressed: $attachmentIndex")
        imageAttachmentEvent.value = attachments[attachmentIndex]
    }

    private fun onOtherAttachmentPressed(attachmentIndex: Int) {
        Logger.info("Other attachment pressed: $attachmentIndex")
        otherAttachmentEvent.value = attachments[attachmentIndex]
    }

    private fun onInspectPressed() {
        Logger.info("Inspect button pressed")
        inspectEvent.value = true
    }

    private fun onLogoPressed() {
        logoEvent.value = true
    }

    private fun onPickerPressed(component: PickerComponent) {
        Logger.info("Picker pressed")
        pickerEvent.value = component
    }

    /**
     * Builds a new component list from scratch on every change; entered text, toggles and picker
     * choices survive only through the maps keyed by component id.
     */
    fun rebuildForm() {
        val componentList = ComponentList()
        val items = componentList.items
        items.add(HeadingComponent(R.string.shake_sdk_new_ticket_title))

        shakeForm.components.forEach { component ->
            when (component) {
                is ShakeTitle -> {
                    // Text typed by the user takes precedence over the configured initial value.
                    val value = textValues[component.id] ?: component.initialValue
                    val inputComponent = InputComponent(
                        key = component.key,
                        labelValue = component.labelValue,
                        labelRes = component.label,
                        value = value,
                        minLines = 1,
                        inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                        required = component.required,
                        id = component.id,
                        type = component.type,
                    )
                    // The callback captures this instance, so edits are routed to the field that
                    // was built in this pass.
                    inputComponent.onTextChanged = { text -> onTextChanged(inputComponent, text) }
                    items.add(inputComponent)
                    items.add(ValidationComponent())
                }

                is ShakeTextInput -> {
                    val value = textValues[component.id] ?: component.initialValue
                    val inputComponent = InputComponent(
                        key = component.key,
                        labelValue = component.labelValue,
                        labelRes = component.label,
                        value = value,
                        minLines = 1,
                        inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                        required = component.required,
                        id = component.id,
                        type = component.type,
                    )
                    inputComponent.onTextChanged = { text -> onTextChanged(inputComponent, text) }
                    items.add(inputComponent)
                    items.add(ValidationComponent())
                }

                is ShakeEmail -> {
                    val value = textValues[component.id] ?: component.initialValue
                    val inputComponent = InputComponent(
                        key = component.key,
                        labelValue = component.labelValue,
                        labelRes = component.label,
                        value = value,
                        maxLines = 1,
                        inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        required = component.required,
                        validator = Validations::isEmail,
                        id = component.id,
                        type = component.type,
                    )
                    inputComponent.onTextChanged = { text -> onTextChanged(inputComponent, text) }
                    inputComponent.onToggleChanged = { enabled -> onToggleChanged(inputComponent, enabled) }
                    // The email toggle defaults to on; the error row is hidden when the toggle is
                    // off.
                    val toggleChecked = toggleValues[inputComponent.id] ?: true
                    items.add(inputComponent)
                    items.add(
                        ValidationComponent(
                            R.string.shake_sdk_new_ticket_email_error,
                            !toggleChecked,
                            inputComponent.id
                        )
                    )
                }

                is ShakePicker -> {
                    val pickerItems = component.items.mapIndexed { index, item ->
                        PickerItem(
                            id = index,
                            icon = item.icon,
                            iconValue = item.iconValue,
                            key = item.key,
                            text = item.text,
                            textValue = item.textValue,
                            tag = item.tag,
                        )
                    }.toList()
                    // With no selection recorded, the first picker item is shown as selected.
                    val selected = pickerSelections[component.id] ?: 0
                    val pickerComponent = PickerComponent(
                        key = component.key,
                        labelValue = component.labelValue,
                        labelRes = component.label,
                        items = pickerItems,
                        selectedIndex = selected,
                        id = component.id,
                        type = component.type,
                    ).apply {
                        this.onPick = { onPickerPressed(this) }
                    }
                    items.add(pickerComponent)
                }

                is ShakeInspectButton -> {
                    items.add(
                        PressableItem(
                            R.string.shake_sdk_new_ticket_button_inspect,
                            ::onInspectPressed,
                            component.id,
                            component.type,
                        )
                    )
                }

                is ShakeAttachments -> {
                    items.add(
                        ItemListModel(
                            items = toAttachmentItems(attachments),
                            refreshAction = ::onFileAttachPressed,
                            itemClickAction = ::onFileRemovePressed,
                            itemLongClickAction = ::onVideoAttachmentPressed,
                            selectAction = ::onImageAttachmentPressed,
                            deleteAction = ::onOtherAttachmentPressed,
                            type = component.id,
                            tag = component.type,
                        )
                    )
                }
            }
        }

        items.add(
            ButtonComponent(
                R.string.shake_sdk_logo_text,
                R.drawable.shake_sdk_ic_logo_small,
                ::onLogoPressed
            )
        )

        formState.value = componentList
    }

    private fun toAttachmentItems(models: List<Attachment>): MutableList<BaseItem> {
        val baseItems = mutableListOf<BaseItem>()

        models.forEach { model ->
            var item = BaseItem()

            // The checks run in order and a later match overwrites an earlier one; an attachment
            // matching none stays a plain BaseItem.
            if (model.isVideo()) {
                item = VideoAttachmentItem(model.id, model.copy())
            }
            if (model.isImage()) {
                item = FileImageItem(model.id, model.copy())
            }
            if (model.isOther()) {
                item = FilesAttachmentItem(model.id, model.copy())
            }

            baseItems.add(item)
        }

        val newBaseItems = baseItems.toMutableList()
        // A trailing item is always appended after the attachment entries, even when the list is
        // empty.
        newBaseItems.add(IdentifiedItem())

        return newBaseItems
    }
}
