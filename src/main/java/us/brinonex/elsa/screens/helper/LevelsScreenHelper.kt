package us.brinonex.elsa.screens.helper

import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.firebase.model.InviteFriendLessonListModel
import us.brinonex.elsa.firebase.model.InviteFriendPaywallContent
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.level.LocalLessonEntry
import us.brinonex.elsa.screens.level.SubModuleEntry

class LevelsScreenHelper(val inviteFriendHelper: InviteFriendHelper?) {

    /**
     * Read once when the helper is built, so a subscription change afterwards is not reflected in
     * the paywall or claim-button checks.
     */
    private val elsaProUser: Boolean = SubscriptionUtils.isElsaPro()

    init {
        val contentHolder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        contentHolder?.lessonFinishedCount
    }

    val inviteFriendLessonListModel: InviteFriendLessonListModel?
        get() = inviteFriendHelper?.lessonListModel

    /**
     * Counts entries whose local lesson has been played; null or empty input gives 0.
     */
    fun getLessonsFinishedCount(localLessonEntries: List<LocalLessonEntry>?): Int {
        return when {
            localLessonEntries.isNullOrEmpty() -> 0
            else -> localLessonEntries.count { localLessonEntry -> localLessonEntry.localLesson.isPlayed }
        }
    }

    fun getPaywallContent(): InviteFriendPaywallContent? {
        return inviteFriendHelper?.friendPaywallContent
    }

    /**
     * Returns the index of the first entry whose submodule id matches ignoring case, or -1 when
     * the id or list is null or empty or nothing matches.
     */
    fun getSubmodulePositionFromId(subModuleEntries: List<SubModuleEntry>?, subModuleId: String?): Int {
        return when {
            subModuleId.isNullOrEmpty() || subModuleEntries.isNullOrEmpty() -> -1
            else -> {
                val submoduleEntries = subModuleEntries.filterIndexed { _, subModuleEntry ->
                    subModuleEntry.subModule.submoduleId.equals(subModuleId, ignoreCase = true) }
                // indexOf(null) yields -1 when the filter finds no match.
                subModuleEntries.indexOf(submoduleEntries.firstOrNull())
            }
        }
    }

    /**
     * Needs a non-Pro user, the popup flag set to true, and paywall content present; a missing
     * helper or model counts as disabled.
     */
    val isPaywallEnabled: Boolean get() = !elsaProUser && inviteFriendHelper?.lessonListModel?.flagPopup == true && getPaywallContent() != null

    /**
     * The claim button stays hidden once everything is unlocked or for Pro users.
     */
    fun showClaimButton(fullUnlocked: Boolean) = !fullUnlocked && !elsaProUser && inviteFriendHelper?.canShowClaimButton() == true

    companion object
}
