package com.syvinor.shake.internal

// Bound no-argument receiver actions, selected by kind.
internal class ReceiverActionFunction(
    private val kind: Int,
    private val receiver: Any
) : () -> Unit {

    /**
     * kind selects both the receiver type and the method; a receiver of a different type throws
     * ClassCastException.
     */
    override fun invoke() {
        when (kind) {
            0 -> (receiver as NewTicketViewModel).triggerFileAttach()
            1 -> (receiver as NewTicketViewModel).triggerInspect()
            2 -> (receiver as NewTicketViewModel).triggerLogo()

            3 -> (receiver as HomeViewModel).loadChatItemsAccess()
            4 -> (receiver as HomeViewModel).loadFaqsAccess()
            5 -> (receiver as HomeViewModel).closeHome()

            // Any kind above 7 calls refreshMetadata.
            6 -> (receiver as TicketDetailViewModel).markLoading()
            7 -> (receiver as TicketDetailViewModel).refreshStackTrace()
            else -> (receiver as TicketDetailViewModel).refreshMetadata()
        }
    }
}
