package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

data class InviteFriendPaywallContent(
    @SerializedName("lang")
    val language: String,
    @SerializedName("paywall_title_text")
    val paywallTitleText: String,
    @SerializedName("paywall_upgrade_now_title_text")
    val paywallUpgradeNowTitleText: String,
    @SerializedName("paywall_upgrade_now_button_text")
    val paywallUpgradeNowButtonText: String,
    @SerializedName("paywall_invite_friend_title_text")
    val paywallInviteFriendTitleText: String,
    @SerializedName("paywall_invite_friend_button_text")
    val paywallInviteFriendButtonText: String,
    @SerializedName("popup_title_text")
    val popupTitleText: String,
    @SerializedName("popup_message_text")
    val popupMessageText: String,
    @SerializedName("popup_button_text")
    val popupButtonText: String,
    @SerializedName("claim_level_message_text")
    val claimLevelMessageText: String,
    @SerializedName("claim_level_button_text")
    val claimLevelButtonText: String,
    @SerializedName("share_link_subject")
    val shareLinkSubject: String,
    @SerializedName("share_link_body")
    val shareLinkBody: String,
    @SerializedName("email_subject")
    val emailSubject: String,
    @SerializedName("email_body")
    val emailBody: String
)
