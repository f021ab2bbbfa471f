package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * The lists and version are nullable, so a JSON null replaces the empty defaults.
 */
class VersionUpgradeModel(@SerializedName("specific_versions") val specificVersions: List<Int>? = arrayListOf(),
                          @SerializedName("minimum_supported_version") val minimumSupportedVersion: Int? = 0,
                          @SerializedName("content") val messageContents: List<MessageContent>? = arrayListOf()) {

    /**
     * This is an inner class, so each instance holds a reference to its enclosing
     * VersionUpgradeModel.
     */
    inner class MessageContent(@SerializedName("lang") val language: String? = "",
                               @SerializedName("upgrade_text") val upgradeText: String? = "")
}
