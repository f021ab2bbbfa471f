package us.brinonex.elsa.screens.onboarding.v2

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.aigestudio.wheelpicker.WheelPicker
import kotlin.random.Random
import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.firebase.model.NotificationTime
import us.brinonex.elsa.fonts.FontUtils
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.global.RunTimeConfig
import us.brinonex.elsa.notification.NotificationBuilder
import us.brinonex.elsa.notification.NotificationInterval
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler
import us.brinonex.elsa.screens.onboarding.OnBoardingVersion

/**
 * Onboarding step where the user picks a daily reminder hour; the chosen hour plus a random minute
 * offset is scheduled as a daily notification.
 */
class WhenGoodTimeFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * With 5, one hour spans 12 progress steps, so PROGRESS_STEP is 12.
         */
        var SEEKING_INERVAL = 5          // scroll interval (number of seeking step = 60 / SEEKING_INTERVAL)
            private set
        /**
         * Computed once from the initial interval.
         */
        var PROGRESS_STEP = 60 / SEEKING_INERVAL
            private set
        var DAY = "day"
            private set
        var NIGHT = "night"
            private set
    }

    internal var analyticsTracker: AnalyticsTracker? = null
    private var skipText: TextView? = null
    private var timeText: TextView? = null
    private var amPmText: TextView? = null
    private var dayNightIcon: ImageSwitcher? = null
    private var wheelPicker: WheelPicker? = null
    private var notificationTime: NotificationTime? = null
    private var selectedHour: Int = 0
    private var selectedMinute: Int = 0
    private var notificationBuilder: NotificationBuilder? = null
    private var selectedTime: String? = "9 PM"
    private var currentIconPeriod = ""

    /**
     * Hours 6 through 18 count as day; 0 to 5 and 19 to 23 count as night.
     */
    private fun currentPeriod(): String = if (6 > selectedHour || 18 < selectedHour) NIGHT else DAY

    /**
     * Progress 0..288 maps to whole days in 5-minute steps: 150 gives 12:30, and 288 gives hour
     * 24, which wraps to 0.
     */
    internal fun setTimeFromProgress(progress: Int) {
        val selectedHr = progress / PROGRESS_STEP
        val selectedMin = (progress % PROGRESS_STEP) * SEEKING_INERVAL

        selectedHour = if (selectedHr == 24) 0 else selectedHr
        selectedMinute = selectedMin

        // add random minutes; when the total reaches or passes 60, carry over into the next hour
        val totalMinute = randomMinuteAddOn() + selectedMin
        // Example: 55 plus a random 8 is 63, which becomes the next hour at minute 3.
        if (totalMinute > 60) {
            selectedHour++
            selectedMinute = totalMinute - 60
        } else if (totalMinute == 60) {
            selectedHour++
            selectedMinute = 0
        } else {
            selectedMinute = totalMinute
        }
        // The scheduled time includes the random offset, while the labels below show the
        // unadjusted wheel time.
        selectedTime = notificationBuilder?.getFormattedTime(selectedHour, selectedMinute, true)

        timeText?.text = notificationBuilder?.getFormattedTime(selectedHr, selectedMin, false)
        // Hour 24 is midnight, so it shows AM.
        amPmText?.text = if (selectedHr >= 12 && selectedHr != 24) "PM" else "AM"
    }

    // random number of minutes from 0 up to the configured maximum (5 when none is set)
    private fun randomMinuteAddOn(): Int {
        // Adds 1 so the maximum is inclusive: a max of 5 yields 0..5.
        val maxAddOn = notificationTime?.random ?: 5
        return Random.nextInt(maxAddOn + 1)
    }

    private fun initViews(view: View) {
        val titleTextView = view.findViewById<TextView>(R.id.title_text)
        val subtitleTextView = view.findViewById<TextView>(R.id.subtitle_text)
        val onBoardingContent = OnBoardingHandler.getOnBoardingContent()
        val runtimeConfig = GlobalContext.get<RunTimeConfig>(GlobalContext.RUN_TIME_CONFIG)
        val isV4Version = runtimeConfig?.onBoardingVersion == OnBoardingVersion.V4.version
        titleTextView.text =
            if (isV4Version && !onBoardingContent.studyTimerTitle.isNullOrEmpty()) onBoardingContent.studyTimerTitle
            else getString(R.string.when_to_practice)
        subtitleTextView.text =
            if (isV4Version && !onBoardingContent.studyTimerSubtitle.isNullOrEmpty()) onBoardingContent.studyTimerSubtitle
            else getString(R.string.we_send_you_reminder)
        dayNightIcon = view.findViewById(R.id.day_night_icon)
        dayNightIcon?.setFactory {
            ImageView(activity)
        }
        skipText = view.findViewById(R.id.tv_skip)
        skipText?.setOnClickListener(this)

        wheelPicker = view.findViewById(R.id.wheel_view)
        wheelPicker?.typeface = activity?.let { FontUtils.getSFPRODISPLAYTextBoldTypeFace(it) }
        wheelPicker?.data = TimeSlot.getHourTitles()

        // A null value becomes the string "null", which is not 4 characters long, so the hour 21
        // default stays.
        val notificationTimeValue = notificationTime?.value.toString()
        selectedHour = 21
        // A 4-character value is read as HHMM; only the hour part is used, and the minute is
        // replaced by a random offset.
        if (notificationTimeValue.length == 4) {
            selectedHour = notificationTimeValue.substring(0, 2).toInt()
        }
        // The minute is drawn once here and again on every wheel change, so the reminder minute
        // varies between selections.
        selectedMinute = randomMinuteAddOn()

        updateDayNightIcon()

        wheelPicker?.onItemSelectedListener = object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                // Titles that TimeSlot does not recognise leave the previous hour in place, but a
                // new random minute is still drawn.
                if (TimeSlot.getHourByTitle(data as String) != -1) {
                    selectedHour = TimeSlot.getHourByTitle(data)
                }
                selectedMinute = randomMinuteAddOn()
                updateDayNightIcon()
            }
        }

        // Selection is delayed 400 ms so the wheel is laid out first; the listener then fires and
        // recomputes the minute.
        Handler().postDelayed({
            wheelPicker?.setSelectedItemPosition(TimeSlot.getIndexByHour(selectedHour))
        }, 400)
    }

    private fun updateDayNightIcon() {
        // Swapping the image only when the period changes avoids replaying the switcher animation
        // on every scroll step.
        if (currentIconPeriod == currentPeriod()) return

        currentIconPeriod = currentPeriod()
        val resourceId = when(currentIconPeriod) {
            DAY -> R.drawable.study_timer_v4_day_icon
            else -> R.drawable.study_timer_v4_night_icon
        }

        dayNightIcon?.setImageResource(resourceId)
    }

    private fun initFragmentViews(view: View) {
        // Must run before initViews, which reads notificationTime for the default hour and the
        // random range.
        notificationTime = OnBoardingHandler.getNotificationTime()
        notificationBuilder = NotificationBuilder(activity)
        initViews(view)
        view.findViewById<View>(R.id.btn_get_started).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.tv_skip -> {
                analyticsTracker?.recordOnBoardingEvent(AnalyticsEvent.ONBOARDING_V2_DAILY_NOTIFICATION_SCREEN_SKIP_BUTTON_PRESS, "timer")
                (activity as? ElsaOnBoardingV2BaseScreenActivity)?.startGuestSession()
            }

            R.id.btn_get_started -> {
                val timeMap = HashMap<String, String>()
                // The map is filled but never sent; the !! would throw if selectedTime were null,
                // though it starts as "9 PM".
                timeMap["Time"] = selectedTime!!

                analyticsTracker?.setUserProperty("notification_time", OnBoardingHandler.getNotificationTimeJson())

                // Schedules daily at the current hour and minute, including the random offset.
                notificationBuilder?.updateNotification(NotificationInterval.DAILY.interval, selectedHour, selectedMinute, false)

                (activity as? ElsaOnBoardingV2BaseScreenActivity)?.startGuestSession()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_when_good_time_fragment_v4, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        initFragmentViews(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
