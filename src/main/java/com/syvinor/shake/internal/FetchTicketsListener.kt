package com.syvinor.shake.internal

import io.socket.emitter.Emitter

internal class FetchTicketsListener(
    private val fetchTicketsUseCase: FetchTicketsUseCase
) : Emitter.Listener {
    /**
     * The arguments are ignored; any call triggers a fresh ticket fetch.
     */
    override fun call(vararg args: Any?) {
        fetchTicketsUseCase.execute()
    }
}
