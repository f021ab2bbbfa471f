package us.brinonex.elsa.screens.home

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.helper.CoachHelper
import us.brinonex.elsa.screens.helper.HomeScreenHelper
import us.brinonex.elsa.screens.helper.LevelScreenHelper
import us.brinonex.elsa.screens.iap.SubscriptionUtils
import us.brinonex.elsa.screens.utils.LevelViewUtils
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.ViewUtils

/**
 * To manage the Coach Screen
 */

class CoachScreen(val activity: ScreenBase?, val view: View?, val analyticsTracker: AnalyticsTracker?,
                  val prefs: Preference?, val homeScreenHelper: HomeScreenHelper?) {

    private var chatBubble: TextView? = null
    private var pronunciationLevel: TextView? = null
    private var progressBar: CircularProgressBarRoundedCorners? = null
    private var scorePercentage: TextView? = null
    private var dailyLessons: TextView? = null
    private var lessonsListView: RecyclerView? = null
    private var retryLessonsButton: TextView? = null
    private var isFetchInProgress = false

    var progressDialog: CustomProgressDialog? = null
    private var coachHelper: CoachHelper? = null

    private var payWallView : RelativeLayout? = null
    private var upgradeView : TextView? = null

    /**
     * Clears the reference after dismissing so the next showProgressDialog builds a fresh dialog.
     * If the dialog exists but is not showing, it is kept and reused.
     */
    private fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Sends nothing when there is no tracker. Pro users get TRAINING_SCREEN_SHOWN, and everyone
     * else gets UPGRADE_TO_PRO_POPUP_SHOWN tagged as the paywall.
     */
    private fun trackScreenShown(engineLessonCount: Int, epsToday: Int) {
        if (analyticsTracker == null) {
            return
        }

        if (SubscriptionUtils.isElsaPro()) {
            val lessonsCompleted = coachHelper?.getLessonsPlayedCount() ?: 0
            // A count of -1 means the lesson count is not known yet because a fetch was still
            // running, so the event is sent without parameters. For example, 5 engine lessons with
            // 5 completed gives Training Finished = true.
            if (engineLessonCount != -1) {
                val eventData = HashMap<String, Any?>()
                eventData["ID"] = "Coach"
                eventData["EPS Today"] = epsToday
                eventData["Engine Lesson Count"] = engineLessonCount
                eventData["Lessons Completed Today"] = lessonsCompleted
                eventData["Training Finished"] = (engineLessonCount == lessonsCompleted)
                analyticsTracker.recordEventWithParams(AnalyticsEvent.TRAINING_SCREEN_SHOWN, eventData)
            } else {
                analyticsTracker.recordEvent(AnalyticsEvent.TRAINING_SCREEN_SHOWN)
            }
        } else {
            val eventData = HashMap<String, Any?>()
            val paywallCoachScreen = "Paywall Coach Screen"
            eventData["ID"] = paywallCoachScreen
            eventData["From"] = paywallCoachScreen
            analyticsTracker.recordEventWithParams(AnalyticsEvent.UPGRADE_TO_PRO_POPUP_SHOWN, eventData)
        }
    }

    /**
     * Binds coach lessons in order. The first unplayed lesson is highlighted as the active one,
     * and every row after it is shown inactive.
     */
    inner class LessonsAdapter(val lessonsList: List<LocalLesson>) : RecyclerView.Adapter<LessonsAdapter.ViewHolder>() {
        /**
         * This flag is set while binding and never reset, so its result depends on rows being
         * bound in order from the top. Rebinding after a scroll can show an earlier unplayed row
         * as inactive.
         */
        private var activeFlag = false

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val highLightedBg: RelativeLayout = itemView.findViewById(R.id.highlighted_bg)
            val topVerticalLine: View = itemView.findViewById(R.id.top_vertical_line)
            val bottomVerticalLine: View = itemView.findViewById(R.id.bottom_vertical_line)
            val gameIconView: ImageView = itemView.findViewById(R.id.game_icon)
            val lessonTitle: TextView = itemView.findViewById(R.id.lesson_title)
            val lessonDescription: TextView = itemView.findViewById(R.id.lesson_description)
            val starsImageView: ImageView = itemView.findViewById(R.id.stars_image)
            val rightArrowView: ImageView = itemView.findViewById(R.id.right_arrow)
        }

        /**
         * Returns 0 for game types not listed here, which leaves the ImageView with no image.
         */
        private fun getGameIconResource(gameType: GameType, active: Boolean): Int {
            when (gameType) {
                GameType.PRONUNCIATION -> {
                    return if (active) {
                        R.drawable.coach_pronunciation_active_icon
                    } else {
                        R.drawable.coach_pronunciation_inactive_icon
                    }
                }

                GameType.WORD_STRESS -> {
                    return if (active) {
                        R.drawable.coach_stress_active_icon
                    } else {
                        R.drawable.coach_stress_game_inactive_icon
                    }
                }

                GameType.SENTENCE_STRESS -> {
                    return if (active) {
                        R.drawable.d0_chat_intonation_icon
                    } else {
                        R.drawable.coach_intonation_inactive_icon
                    }
                }

                GameType.CONVERSATION -> {
                    return if (active) {
                        R.drawable.coach_convo_game_active_icon
                    } else {
                        R.drawable.coach_convo_game_inactive_icon
                    }
                }

                GameType.VIDEO_CONVERSATION-> {
                    return if (active) {
                        R.drawable.coach_video_convo_active_icon
                    } else {
                        R.drawable.coach_video_convo_inactive_icon
                    }
                }

                GameType.LISTEN_AUDIO2TEXT,
                GameType.LISTEN_TEXT2AUDIO-> {
                    return if (active) {
                        R.drawable.coach_listening_game_active_icon
                    } else {
                        R.drawable.coach_listening_game_inactive_icon
                    }
                }

                else -> return 0
            }
        }


        override fun getItemCount(): Int {
            return lessonsList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val lesson = lessonsList[position]

            // The connector lines join rows into a timeline, so the first row has no top line and
            // the last row has no bottom line. A single-item list takes the first branch and keeps
            // its bottom line.
            if (position == 0) {
                holder.topVerticalLine.visibility = View.INVISIBLE
                holder.bottomVerticalLine.visibility = View.VISIBLE
            } else if (position == lessonsList.size - 1) {
                holder.topVerticalLine.visibility = View.VISIBLE
                holder.bottomVerticalLine.visibility = View.INVISIBLE
            } else {
                holder.topVerticalLine.visibility = View.VISIBLE
                holder.bottomVerticalLine.visibility = View.VISIBLE
            }

            if (activeFlag) {
                holder.highLightedBg.setBackgroundResource(0)
                holder.lessonTitle.setTextColor(ContextCompat.getColor(activity!!, R.color.coach_lessons_inactive_text_color))
                holder.lessonDescription.setTextColor(ContextCompat.getColor(activity!!, R.color.coach_lessons_inactive_text_color))
                holder.gameIconView.setImageResource(if (lesson.isPlayedInCoach) {
                    R.drawable.d0_game_played_check_icon
                } else {
                    getGameIconResource(lesson.gameType, false)
                })
                holder.rightArrowView.visibility = View.GONE
            } else {
                // Once the first unplayed lesson is reached, the flag turns on so every later row
                // takes the inactive branch above. Played lessons before it leave the flag off.
                activeFlag = !lesson.isPlayedInCoach
                holder.highLightedBg.setBackgroundResource(if (lesson.isPlayedInCoach) 0 else R.drawable.coach_screen_active_lesson_bg)
                holder.rightArrowView.visibility = if (lesson.isPlayedInCoach) View.GONE else View.VISIBLE
                holder.lessonTitle.setTextColor(ContextCompat.getColor(activity!!,
                        if (lesson.isPlayedInCoach) R.color.coach_lessons_inactive_text_color else R.color.white))
                holder.lessonDescription.setTextColor(ContextCompat.getColor(activity!!,
                        if (lesson.isPlayedInCoach) R.color.coach_lessons_inactive_text_color else R.color.white))
                holder.gameIconView.setImageResource(if (lesson.isPlayedInCoach) {
                    R.drawable.d0_game_played_check_icon
                } else {
                    getGameIconResource(lesson.gameType, true)
                })
            }

            // Played lessons always hide the arrow and show their star rating, whichever branch
            // above ran.
            if (lesson.isPlayedInCoach) {
                holder.rightArrowView.visibility = View.GONE
                holder.starsImageView.visibility = View.VISIBLE
                holder.starsImageView.setImageResource(LevelViewUtils.getStarRatingImageId(lesson.coachStarCount))
            } else {
                holder.starsImageView.visibility = View.GONE
            }
            holder.itemView.setOnClickListener {
                coachHelper?.startLesson(lesson.lessonId, lesson.moduleId, activity)
            }
            // The number is based on position and not taken from the lesson, so it always runs
            // 1..n in list order.
            holder.lessonTitle.text = TextUtils.concat("Lesson " + (position + 1))

            holder.lessonDescription.text = lesson.getTitleI18n(LocaleHelper.getSelectedDisplayLanguage(activity!!))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.coach_lesson_list_item_layout, parent, false)
            return ViewHolder(view)
        }
    }

    private fun showLessons(lessons: List<LocalLesson>) {
        lessonsListView?.adapter = LessonsAdapter(lessons)
        updateSubtitle()
    }

    /**
     * Only one fetch runs at a time. A second call while a fetch is running just shows the dialog
     * when asked, and the running fetch will dismiss it on completion.
     */
    private fun fetchLessons(showProgress: Boolean, dailyLesson: Int) {
        // Start a fetch only if none is running
        if (!isFetchInProgress) {
            isFetchInProgress = true
            if (showProgress) {
                showProgressDialog()
            }
            coachHelper?.fetchLatestLesson(activity, showProgress, object : CoachHelper.LessonFetchListener {
                override fun onFetched(lessons: List<LocalLesson>, newSet: Boolean) {
                    isFetchInProgress = false
                    dismissProgressDialog()
                    // The callback can arrive after the screen has closed, so views are touched
                    // only while the activity is still open. The flag and dialog are reset either
                    // way.
                    if (activity != null && !activity.isActivityClosed) {
                        lessonsListView?.visibility = View.VISIBLE
                        retryLessonsButton?.visibility = View.GONE
                        // The full event is sent only for a user-visible fetch that brought a new
                        // set to a pro user. It goes out with 0 as the EPS value.
                        if (showProgress && newSet && SubscriptionUtils.isElsaPro()) {
                            trackScreenShown(dailyLesson, 0)
                        }
                        showLessons(lessons)
                    }
                }

                override fun onFailed(reason: String) {
                    isFetchInProgress = false
                    dismissProgressDialog()
                    if (activity != null && !activity.isActivityClosed) {
                        lessonsListView?.visibility = View.GONE
                        retryLessonsButton?.visibility = View.VISIBLE
                    }
                }
            })
        } else {
            if (showProgress) {
                showProgressDialog()
            }
        }
    }

    private fun showProgressDialog() {
        // Show progress dialog
        if (null == progressDialog) {
            progressDialog = AlertUtils.getCustomProgressDialog(activity, activity?.getString(
                    R.string.loading))
        }

        // Start dialog only if it is not showing
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    /**
     * Picks the chat bubble text from how many of the coach's lessons have been played. For
     * example, with 5 lessons and 2 played, it shows the "excellent" message with 3 remaining.
     */
    private fun updateSubtitle() {
        val lessons = coachHelper?.getAllLessons()
        var text = ""
        if (lessons != null) {
            val lessonsCount = lessons.size
            val lessonsCompleted = coachHelper?.getLessonsPlayedCount()
            if (lessonsCount == 0) {
                text = activity?.getString(R.string.coach_welcome_to_our_daily) ?: ""
            } else if (lessonsCompleted != null && lessonsCount == lessonsCompleted) {

                text = activity?.getString(R.string.coach_congratulations) ?: ""
            } else {
                text = when (lessonsCompleted) {
                    0 -> {
                        activity?.getString(R.string.coach_welcome_to_our_daily) ?: ""
                    }
                    1 -> {
                        activity?.getString(R.string.coach_great_job, (lessonsCount - 1).toString()) ?: ""
                    }
                    2 -> {
                        activity?.getString(R.string.coach_excellent_there_are, (lessonsCount - 2).toString()) ?: ""
                    }
                    3 -> {
                        activity?.getString(R.string.coach_almost_there, (lessonsCount - 3).toString()) ?: ""
                    }
                    else -> {
                        // This covers 4 or more played when lessons still remain. A played count
                        // at or above the total shows congratulations instead.
                        if (lessonsCompleted != null && lessonsCompleted in 4 until lessonsCount) {
                            activity?.getString(R.string.coach_practice_makes_perfect, (lessonsCount - lessonsCompleted).toString()) ?: ""
                        } else if (lessonsCompleted != null && lessonsCompleted >= lessonsCount) {
                            activity?.getString(R.string.coach_congratulations) ?: ""
                        } else {
                            ""
                        }

                    }
                }
            }
            // This is a code fix to change the string if the lesson left count is 1.
            if (text.contains("are 1 lessons"))
                // This patches the English wording when exactly one lesson is left. Other
                // languages are left untouched.
                text = text.replace("are 1 lessons", "is 1 lesson")
        }
        chatBubble?.text = text
    }

    /**
     * Must run after the view is inflated. It ends with updateScreen(false), so the first load
     * shows no progress dialog and sends no analytics.
     */
    fun initViews() {
        payWallView = view?.findViewById(R.id.pay_wall_coach)
        upgradeView = view?.findViewById(R.id.tv_coach_upgrade)

        chatBubble = view?.findViewById(R.id.elsa_chat_bubble)
        pronunciationLevel = view?.findViewById(R.id.pronunciation_level)
        dailyLessons = view?.findViewById(R.id.daily_lessons)
        progressBar = view?.findViewById(R.id.circular_progress_bar)
        progressBar?.useRoundedCorners(true)
        progressBar?.useGradientColors(true)
        if (activity != null) {
            progressBar?.setBackgroundColor(ContextCompat.getColor(activity.applicationContext, R.color.coach_circular_progress_bg))
        }
        progressBar?.setProgressWidth(ViewUtils.convertDpToPixel(12.71f, activity))
        scorePercentage = view?.findViewById(R.id.score_percentage)
        lessonsListView = view?.findViewById(R.id.lessons_list)
        retryLessonsButton = view?.findViewById(R.id.retry_button)

        val layoutManager = LinearLayoutManager(activity)
        lessonsListView?.layoutManager = layoutManager
        lessonsListView?.setHasFixedSize(true)

        // Initialise the screen
        updateScreen(false)

        //disabling the click events on the TV
        dailyLessons?.setOnClickListener(NoOpClickListener)
    }

    fun updateScreen(showProgress : Boolean) {
        // A new helper is built on every update so the score, daily count and lessons are re-read
        // from preferences.
        coachHelper = CoachHelper(prefs)

        // Set score percentage
        val score = coachHelper?.getCoachLessonsNativeSpeakerScore() ?: 0.0f
        // A score of exactly 0 means nothing has been scored yet, so "N/A" is shown instead of 0%.
        scorePercentage?.text = if (score == 0.0f)
            "N/A"
        else
            ScoreFormatter.getRoundedStringPercent(score)

        // Calculate pronunciation level
        val levelHelper = LevelScreenHelper(activity)
        val roundedScore = ScoreFormatter.getRoundedPercentage(score)
        val level = if (score == 0.0f) {
            "N/A"
        } else {
            levelHelper.getProficiencyLevel(roundedScore)
        }
        pronunciationLevel?.text = level
        progressBar?.setProgress(roundedScore)

        // Falls back to 5 daily lessons when there is no helper.
        val dailyLesson = coachHelper?.getDailyLesson() ?: 5
        dailyLessons?.text = TextUtils.concat(dailyLesson.toString() + " " + activity?.getString(R.string.lessons_title))

        // Set the lessons
        fetchLessons(showProgress, dailyLesson)

        coachHelper?.coachDailyGoalModel

        // Non-pro users get the paywall, which swallows all touches; pro users don't see it.
         if (SubscriptionUtils.isElsaPro()) {
            payWallView?.visibility = View.GONE
         } else {
            payWallView?.visibility = View.VISIBLE
            payWallView?.setOnTouchListener(ConsumeTouchListener)
         }

        // on press of the paywall upgrade button
        upgradeView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Record Event - upgrade_to_pro_button_pressed
                val eventData = HashMap<String, Any?>()
                val paywallCoachScreen = "Paywall Coach Screen"
                eventData.put("From", paywallCoachScreen)
                analyticsTracker?.recordEventWithParams(AnalyticsEvent.UPGRADE_TO_PRO_BUTTON_PRESSED, eventData)
                // Navigate to unlock elsa pro screen
                homeScreenHelper?.gotoUnlockElsaProScreen(paywallCoachScreen)
            }

        })

        // Retrying always shows the progress dialog, so a successful retry with a new set can send
        // the pro analytics event.
        retryLessonsButton?.setOnClickListener() {
            fetchLessons(true, dailyLesson)
        }

        // This is read right after fetchLessons started the fetch. It is normally still running
        // then, so the event gets -1 as the lesson count, and the fetch callback later sends the
        // detailed event.
        if (showProgress) {
            val lessonsCount = if (isFetchInProgress) -1 else dailyLesson
            trackScreenShown(lessonsCount, roundedScore)
        }
    }


}
