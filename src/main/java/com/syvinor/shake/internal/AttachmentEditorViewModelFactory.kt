/*
 * Gives ViewModelProvider a new AttachmentEditorViewModel bound to the application passed in.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class AttachmentEditorViewModelFactory(private val application: Application) :
    ViewModelProvider.Factory {

    /**
     * Only AttachmentEditorViewModel or its supertypes are supported; any other class throws, so
     * new view models must be added here.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AttachmentEditorViewModel::class.java)) {
            // The cast holds because the requested class is AttachmentEditorViewModel or a
            // supertype of it.
            @Suppress("UNCHECKED_CAST")
            return AttachmentEditorViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
