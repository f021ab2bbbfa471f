package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.Ticket
import java.io.File
import kotlin.jvm.internal.n_2

/**
 * Bound method reference that forwards its argument to the receiver's handler
 * selected by [kind].
 */
class DelegatingFunction1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int,
) : n_2(arity, boundReceiver, owner, name, signature, flags),
    Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        // Each kind selects one receiver type and handler; the receiver and value must match that
        // kind, or the cast throws ClassCastException.
        when (kind) {
            0 -> (receiver as ChatFragment).renderComponents(value as ComponentList)
            1 -> (receiver as ChatFragment).renderTicket(value as Ticket)
            2 -> (receiver as ChatFragment).setLoading(value as Boolean)
            3 -> (receiver as ChatFragment).setSendEnabled(value as Boolean)
            4 -> (receiver as ActivityHistoryDetailFragment).renderComponents(value as ComponentList)
            5 -> (receiver as ActivityHistoryDetailFragment).shareFile(value as File)
            6 -> (receiver as ActivityHistoryDetailFragment).setLoading(value as Boolean)
            7 -> (receiver as ActivityHistoryFragment).setEmptyState(value as Boolean)
            8 -> (receiver as ActivityHistoryFragment).renderComponents(value as ComponentList)
            // Kinds 9 through 15 all route to the same pair handler, so their order here does not
            // matter.
            9,
            11,
            10,
            13,
            12,
            15,
            14,
            -> (receiver as ActivityHistoryFragment).onPairChanged(value as Pair<*, *>)
            16 -> (receiver as ActivityHistoryFragment).shareFile(value as File)
            17 -> (receiver as InspectFragment).renderComponents(value as ComponentList)
            18 -> (receiver as InspectFragment).setLoading(value as Boolean)
            19 -> (receiver as InspectFragment).addItems(value as ArrayList<*>)
            20 -> (receiver as InspectFragment).setItems(value as ArrayList<*>)
            21 -> (receiver as InspectFragment).setEmptyState(value as Boolean)
            22 -> (receiver as TicketChatViewModel).onDraftChanged(value as String)
            23 -> (receiver as TicketMarkFragment).observeAttachment(value as Attachment?)
            24 -> (receiver as TicketMarkFragment).setSelectedPaletteIndex(value as Int?)
            25 -> (receiver as NewChatFragment).renderComponents(value as ComponentList)
            26 -> (receiver as NewChatFragment).onTextChanged(value as String)
            27 -> (receiver as NewChatFragment).setLoading(value as Boolean)
            28 -> (receiver as NewChatFragment).setSendEnabled(value as Boolean)
            else -> (receiver as NewTicketFragment).showFilesNumLimitDialog2(value as Boolean)
        }
    }
}
