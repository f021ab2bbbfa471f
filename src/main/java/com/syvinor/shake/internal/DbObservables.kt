/*
 * Keeps one BooleanPreference per table under its own key, each created once per DbObservables
 * instance.
 */
package com.syvinor.shake.internal

import n8.BooleanPreference

/**
 * One change signal a table: the database flips it after each write, and the observing flows
 * query again when it changes.
 */
class DbObservables {
    private val tickets = BooleanPreference(null, "tickets_changed")
    private val chatMessages = BooleanPreference(null, "chat_messages_changed")
    private val chatParticipants = BooleanPreference(null, "chat_participants_changed")
    private val user = BooleanPreference(null, "user_changed")

    /**
     * Each accessor returns the same instance every time, so writers and observers of one
     * DbObservables share a signal.
     */
    fun ticketsChanged(): BooleanPreference = tickets

    fun chatMessagesChanged(): BooleanPreference = chatMessages

    fun chatParticipantsChanged(): BooleanPreference = chatParticipants

    fun userChanged(): BooleanPreference = user
}
