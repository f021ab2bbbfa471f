package com.syvinor.shake.internal

import C7.a_2

internal class FetchTicketsListener(
    private val fetchTicketsUseCase: FetchTicketsUseCase
) : a_2 {
    /**
     * The arguments are ignored; any call triggers a fresh ticket fetch.
     */
    override fun call(vararg args: Any?) {
        fetchTicketsUseCase.execute()
    }
}
