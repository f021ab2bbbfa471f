package com.syvinor.shake.chat

import androidx.annotation.Keep

@Keep
data class ChatNotification(
    var id: String = "",
    var userId: String = "",
    var title: String = "",
    var message: String = ""
) {

    @Keep
    companion object {
        /**
         * Key names under which ticket id, user, title and message are looked up.
         */
        const val ID = "ticket_id"
        const val USER = "user_id"
        const val TITLE = "ticket_title"
        const val MESSAGE = "message"
    }
}
