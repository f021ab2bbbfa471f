/*
 * Wraps one private shared preferences file. Flags and the device token are exposed as preference
 * objects, and sync and push values as properties of inner helpers, all reading and writing the
 * same file.
 */
package com.syvinor.shake.internal

import android.content.Context
import android.content.SharedPreferences
import n8.BooleanPreference

/**
 * The SDK's stored settings, in its own shared preferences file.
 */
internal class ShakePrefs(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("shake_sdk_prefs", Context.MODE_PRIVATE)

    /**
     * Notifications are the only flag given an explicit default, true.
     */
    private val notifications = BooleanPreference(prefs, "notifications_enabled", true)
    private val voice = BooleanPreference(prefs, "voice_enabled")
    private val remoteChat = BooleanPreference(prefs, "remote_chat_enabled")
    private val disabled = BooleanPreference(prefs, "sdk_disabled")
    private val blocked = BooleanPreference(prefs, "sdk_blocked")
    private val token = StringPreference(prefs, "device_token")

    /**
     * All three helpers are inner classes, so they read and write this instance's preferences.
     */
    val ticketSync = TicketSync()
    val pushSettings = PushSettings()
    val userPrefs = UserPrefs()

    fun notificationsFlag(): BooleanPreference = notifications

    fun voiceFlag(): BooleanPreference = voice

    fun remoteChatFlag(): BooleanPreference = remoteChat

    fun disabledFlag(): BooleanPreference = disabled

    fun blockedFlag(): BooleanPreference = blocked

    fun getTokenPreference(): StringPreference = token

    fun settingsStore(): ShakePrefs = this

    /**
     * Forgets the user's sync state and tokens; the SDK flags stay.
     */
    fun clear() {
        // These keys match those used by the device token and the inner helpers below; apply
        // writes asynchronously.
        prefs.edit()
            .remove("device_token")
            .remove("tickets_last_sync")
            .remove("push_token")
            .remove("firebase_token")
            .apply()
    }

    inner class TicketSync {
        var lastSync: Long?
            get() = if (prefs.contains("tickets_last_sync")) prefs.getLong("tickets_last_sync", 0L) else null
            set(value) {
                if (value == null) {
                    prefs.edit().remove("tickets_last_sync").apply()
                } else {
                    prefs.edit().putLong("tickets_last_sync", value).apply()
                }
            }
    }

    inner class PushSettings {
        var token: String?
            get() = prefs.getString("push_token", null)
            set(value) = prefs.edit().putString("push_token", value).apply()
    }

    inner class UserPrefs {
        var firebaseToken: String?
            get() = prefs.getString("firebase_token", null)
            set(value) = prefs.edit().putString("firebase_token", value).apply()
    }

    class StringPreference(private val prefs: SharedPreferences, private val key: String) {
        /**
         * Returns null while the key is unset.
         */
        fun get(): String? = prefs.getString(key, null)

        fun set(value: String?) {
            prefs.edit().putString(key, value).apply()
        }
    }
}
