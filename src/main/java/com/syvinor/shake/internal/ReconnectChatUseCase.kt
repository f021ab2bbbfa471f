package com.syvinor.shake.internal

internal class ReconnectChatUseCase(
    private val chatWebSocket: ChatWebSocket,
    private val userRepository: UserRepository,
) : UseCase<Unit, Unit>() {

    /**
     * Despite the name, this only disconnects, and only when a non-empty user ID exists.
     */
    override suspend fun invoke(input: Unit) {
        val userId = userRepository.getUser()?.userId

        if (!userId.isNullOrEmpty()) {
            chatWebSocket.disconnect()
        }
    }
}
