package us.brinonex.elsa.prefs.model

/**
 * isD0User stays null until set, keeping "unknown" apart from false.
 */
data class InviteFriendReferralStatus(var lastCheckedDay: Long = 0L, var firstDay: Long = 0L, var popupShownDay: String = "", var isD0User: Boolean? = null, var laterClickCount: Int = 0, var isDisabled: Boolean = false)
