package us.brinonex.elsa.screens.helper

import android.annotation.SuppressLint
import android.util.Patterns
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.firebase.model.EventHud
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.utils.DateUtils
import us.brinonex.elsa.utils.StringUtils

class EventHudHandler(val prefs: Preference?) {
    companion object {
        const val ICON_LINK_ROCKET: String = "rocket"
        const val PAID_USER: String = "paid"
        const val FREE_USER: String = "free"
        const val PAID_OR_FREE: String = "both"
        const val VIEW_TYPE_ROCKET: String = "view.type.rocket"
        const val VIEW_TYPE_EVENTHUD: String = "view.type.eventhud"
        const val VIEW_TYPE_VC: String = "view.type.video.conversation"

        const val EVENT_LIMIT_COUNT: Int = 1
    }

    //Check is that event valid for display for the timestamp given.
    fun isValidEvent(currentTimeMillis: Long?, eventHud: EventHud?): Boolean {
        if (eventHud == null)
            return false

        if (!isValidLink(eventHud.link))
            return false

        if (!isAvailableForThisUser(eventHud.paidOrFree))
            return false

        // A null timestamp is checked as 0; lesson range is checked only after the date window
        // passes.
        return DateUtils.isDateValid(eventHud.startTimer, eventHud.endTimer, currentTimeMillis ?: 0) && isLessonCountInRange(eventHud)
    }

    fun isAvailableForThisUser(allowedUserType: String?): Boolean {
        // A missing user-type field means the event is shown to everyone; an unknown value hides
        // it.
        if (allowedUserType == null)
            return true

        return when (allowedUserType) {
            PAID_OR_FREE -> true
            PAID_USER -> SubscriptionUtils.isElsaPro()
            // Free users here are those whose subscription is in trial or expired.
            FREE_USER -> SubscriptionUtils.isSubscriptionInTrialOrExpired()
            else -> false
        }
    }

    @SuppressLint("DefaultLocale")
    fun isValidURL(link: String?): Boolean {
        if (link != null)
            // The link is lowercased before matching against the platform web URL pattern.
            return Patterns.WEB_URL.matcher(link.lowercase()).matches()

        return false
    }

    fun getAppendedEventHudsName(): String? {
        val eventHuds = getEventHud()
        val size = eventHuds?.size ?: 0
        var appendedName = ""

        for (i in 0 until size) {
            // Stops after indexes 0 and 1, so at most two names are joined (EVENT_LIMIT_COUNT = 1
            // plus one).
            if (i > EVENT_LIMIT_COUNT)
                break

            val discountName: String? = eventHuds?.get(i)?.name

            if (!discountName.isNullOrEmpty()) {
                // The separator depends on the index, not on whether a name was already added, so
                // an empty first name yields a leading ", ".
                if (i > 0)
                    appendedName += ", "

                appendedName += (discountName ?: "")
            }
        }

        return appendedName
    }

    fun getEventHud(): ArrayList<EventHud>? {
        val jsonObject: kotlin.Any? = GsonFactory.fromJson("flag_eventhud", getEventHudJson(), object : TypeToken<ArrayList<EventHud>?>() {}.type)

        // Returns null when the remote JSON is empty or does not parse to a list.
        if (jsonObject is ArrayList<*>) {
            return jsonObject as? ArrayList<EventHud>
        }

        return null
    }

    fun getCurrentEvent(): EventHud? {
        return getEventHud()?.firstOrNull { isValidEvent(System.currentTimeMillis(), it) }
    }

    fun getEventHudJson(): String {
        val remoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)

        // Empty string when remote config is not registered in GlobalContext.
        return remoteConfig?.getString("flag_eventhud") ?: ""
    }

    fun isValidLink(link: String?): Boolean {
        // getLink never returns null, so unknown links fall through as DEFAULT and must pass the
        // URL check.
        val eventLink: EventHudLink = EventHudLink.getLink(link) ?: return false

        return when (eventLink) {
            EventHudLink.DEFAULT ->
                 isValidURL(link)

            EventHudLink.KARAOKE_EVENT ->
                !StringUtils.isNullOrEmpty(KaraokeEventHelper.getKaraokeEventJson())

            EventHudLink.WORD_LIST ->
                !StringUtils.isNullOrEmpty(WordListEventHelper.getWordListEventJson())

            EventHudLink.VIDEO_CONVERSATION -> {
                //TODO -> Do needed validation
                true
            }
            else -> true
        }
    }

    private fun isLessonCountInRange(eventHud: EventHud?): Boolean {
        if (eventHud == null)
            return false
        // With neither bound set the content holder is not consulted.
        if (eventHud.lessonRangeMin == null && eventHud.lessonRangeMax == null)
            return true
        // When bounds exist but the content holder is unavailable, the event is rejected.
        val contentHolder: ContentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER) ?: return false
        val lessonCount: Int = contentHolder.getLessonFinishedCount()

        if (eventHud.lessonRangeMin != null) {
            // Both bounds are inclusive: min 3, max 5 accepts 3, 4 and 5 finished lessons.
            if (lessonCount < eventHud.lessonRangeMin ?: 0) {
                return false
            }
        }
        if (eventHud.lessonRangeMax != null) {
            if (lessonCount > eventHud.lessonRangeMax ?: 0) {
                return false
            }
        }
        return true
    }

}
