package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineScope

class NotificationSender(
    val title: String,
    val body: String,
    val receiver: NotificationReceiver,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        receiver.replyChannel.execute(
            SendTicketMessageUseCase.Params(
                title,
                body
            )
        )
    }
}
