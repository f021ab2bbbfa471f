package us.brinonex.elsa.api.user.server.model.post

import com.google.gson.annotations.SerializedName

/**
 * Gson request body; both fields nullable, null fields omitted by default Gson.
 */
data class FBAccountDeleteBody(
        @SerializedName("facebook_token") private val facebookToken: String?,
        @SerializedName("email") private val email: String?
)
