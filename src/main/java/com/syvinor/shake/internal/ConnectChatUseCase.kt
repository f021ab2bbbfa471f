package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.User

/**
 * Use case for connecting chat for the current user.
 */
internal class ConnectChatUseCase(
    private val chatWebSocket: ChatSocketClient,
    private val userRepository: UserRepository,
    private val shakePrefs: ShakePrefs
) : UseCase<Unit, Unit>() {

    override fun execute(params: Unit) {
        // A disabled or blocked SDK never opens the chat socket.
        if (shakePrefs.disabledFlag().get() || shakePrefs.blockedFlag().get()) {
            return
        }

        val user: User? = userRepository.getCurrentUser()

        val userId = user?.userId
        // Null or empty user ids are skipped, so anonymous users get no connection.
        if (!userId.isNullOrEmpty()) {
            chatWebSocket.connect(userId)
        }
    }
}
