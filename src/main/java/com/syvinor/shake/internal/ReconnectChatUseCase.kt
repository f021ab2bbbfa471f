package com.syvinor.shake.internal

internal class ReconnectChatUseCase(
    private val chatWebSocket: ChatSocketClient,
    private val userRepository: UserRepository,
) : UseCase<Unit, Unit>() {

    /**
     * Despite the name, this only disconnects, and only when a non-empty user ID exists.
     */
    override fun execute(params: Unit) {
        val userId = userRepository.getUser()?.userId

        if (!userId.isNullOrEmpty()) {
            chatWebSocket.disconnect()
        }
    }
}
