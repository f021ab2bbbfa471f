package us.brinonex.elsa.api.speech.server.model.post.websocket

import com.google.gson.annotations.SerializedName

/**
 * Gson can bypass Kotlin defaults, so absent JSON fields may arrive null.
 */
data class SLUserInfoBody(
    @SerializedName("game_type") val gameType: String? = "",
    @SerializedName("user_info") val userInfo: Map<String, String?>? = null)
