package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Single Function1 standing in for many method references; kind selects the target method and the
 * receiver type it is cast to, so a kind paired with the wrong receiver throws ClassCastException.
 */
internal class DispatchingFunction1 internal constructor(arity: Int, receiver: Any?, owner: Class<out Any>, name: String, signature: String, flags: Int, private val kind: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> (receiver as NewTicketFragment).showDrawingInfoDialog2(p1 as Boolean)
            1 -> (receiver as NewTicketFragment).showUnreadBadge2(p1 as Boolean)
            2 -> (receiver as NewTicketFragment).navigateInspect2(p1 as Boolean)
            3 -> (receiver as NewTicketFragment).setSendButtonEnabled2(p1 as Boolean)
            4 -> (receiver as NewTicketFragment).updateUi2(p1 as ComponentList)
            5 -> (receiver as NewTicketFragment).showAttachmentsDialog2(p1 as Boolean)
            6 -> (receiver as NewTicketFragment).showVideoAttachment2(p1 as Attachment)
            7 -> (receiver as NewTicketFragment).showImageAttachment2(p1 as Attachment)
            8 -> (receiver as NewTicketFragment).showOtherAttachment2(p1 as Attachment)
            9 -> (receiver as NewTicketFragment).showPickerItemsDialog2(p1 as PickerComponent)
            10 -> (receiver as NewTicketFragment).finishReport2(p1 as Boolean)
            11 -> (receiver as NewTicketFragment).openShakeWebsite2(p1 as Boolean)
            // Numeric arguments arrive boxed, so they are cast to Number and narrowed rather than
            // cast straight to Long or Int.
            12 -> (receiver as NewTicketFragment).showFileSizeLimitDialog2((p1 as Number).toLong())
            13 -> (receiver as HomeFragment).renderState(p1 as ComponentList)
            14 -> (receiver as HomeFragment).setRefreshing(p1 as Boolean)
            15 -> (receiver as HomeFragment).navigateToChat(p1 as String)
            16 -> (receiver as HomeFragment).setChatVisible(p1 as Boolean)
            17 -> (receiver as HomeFragment).setUnreadVisible(p1 as Boolean)
            18 -> (receiver as NewTicketViewModel).onFileRemovePressed2((p1 as Number).toInt())
            19 -> (receiver as NewTicketViewModel).onVideoAttachmentPressed2((p1 as Number).toInt())
            20 -> (receiver as NewTicketViewModel).onImageAttachmentPressed2((p1 as Number).toInt())
            21 -> (receiver as NewTicketViewModel).onOtherAttachmentPressed2((p1 as Number).toInt())
            // The only branch whose result is returned; every other kind yields Unit.
            22 -> return CharSequenceMapper.map(p1 as CharSequence)
            23 -> (receiver as HomeViewModel).emitTicketPressed(p1 as String)
            else -> (receiver as k8.d0_2).k(p1 as Throwable)
        }
        // Callers of every branch but 22 always receive Unit.
        return Unit
    }

}
