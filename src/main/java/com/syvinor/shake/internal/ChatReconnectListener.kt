/*
 * Turns any socket event it is registered for into one ticket fetch.
 */
package com.syvinor.shake.internal

import io.socket.emitter.Emitter

/**
 * Called before the chat socket connects and on each of its connect events: fetches the tickets,
 * so that messages added while the socket was away are synced.
 */
internal class ChatReconnectListener(
    private val fetchTicketsUseCase: FetchTicketsUseCase
) : Emitter.Listener {

    fun onReconnect() {
        fetchTicketsUseCase.execute(Unit)
    }

    /**
     * The event arguments are ignored; every call runs the same fetch as onReconnect.
     */
    override fun call(vararg args: Any?) {
        onReconnect()
    }
}
