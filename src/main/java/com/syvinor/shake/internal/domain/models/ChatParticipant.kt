package com.syvinor.shake.internal.domain.models

internal data class ChatParticipant(
    var id: String? = null,
    var name: String? = null,
    var role: String? = null
) {
    companion object {
        /**
         * Role value compared against ChatParticipant.role.
         */
        const val ROLE_MOBILE_SDK = "MOBILE_SDK"
    }
}
