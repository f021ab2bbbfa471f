package com.syvinor.shake.internal

/**
 * The unread-tickets use case, under the name the inspect and activity history view models give it.
 */
internal typealias SettingsStore = ViewModelDependencyB
