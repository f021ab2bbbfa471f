package com.syvinor.shake.internal

/**
 * Chat message row; 12 is passed as the fixed second value to TaggedIntPair for every message.
 */
internal class ChatMessage2 internal constructor(val messageId: String = "",val text: String = "",val time: String = "",var sent: kotlin.Boolean = false,var pending: kotlin.Boolean = false,var attachmentIndex: Int? = null,var selected: kotlin.Boolean = false,var onClick: Function1<Any , Unit>? = null, viewType : Int = -1,tag:String="",) : TaggedIntPair(viewType,12,tag)
