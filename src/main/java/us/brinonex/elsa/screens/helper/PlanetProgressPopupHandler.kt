package us.brinonex.elsa.screens.helper

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.content.server.model.Theme
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.firebase.model.PlanetProgressModel
import us.brinonex.elsa.game.FinishedGameData
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.score.GlobalScoreHandler
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.level.NextLessonSuggestionHelper
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.StringUtils

class PlanetProgressPopupHandler(private val activity: ScreenBase) {

    private fun loadPlanetProgressModel(): PlanetProgressModel? {
        val firebaseRemoteConfig = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
        // Falls back to a disabled flag with mode 5 only when the remote config instance is
        // missing; an empty string from the config is passed to the parser as is.
        val json = firebaseRemoteConfig?.getString("flag_planet_progress")
                ?: "{\"flag\":false,\"percentage_increase_mode\":5}"
        // A parse result of another type is treated as null, which turns the feature off in check.
        return GsonFactory.fromJson(json, PlanetProgressModel::class.java) as? PlanetProgressModel
    }

    fun check(prevSkillScorePercentage: Float, moduleId: String?) {
        val model = loadPlanetProgressModel()
        // A null moduleId skips the popup because the theme and its score are looked up from it.
        if (model == null || !model.flag || moduleId == null) return
        val contentHolder = GlobalContext.get<ContentHolder>(GlobalContext.CONTENT_HOLDER)
        val theme = contentHolder?.getThemeFromModuleId(moduleId)

        val currentSkillScoreInPercentage = ScoreFormatter.getRoundedPercentage(GlobalScoreHandler().getSkillScore(theme?.themeId))
        val prevSkillScoreInPercentage = ScoreFormatter.getRoundedPercentage(prevSkillScorePercentage)

        val percentageIncrease = currentSkillScoreInPercentage - prevSkillScoreInPercentage
        val percentageIncreaseMode: Int = model.percentageIncreaseMode

        // The range check passes only when the mode is at least 1 and the rounded gain reaches it;
        // a mode of 0 or less never shows the popup. With mode 5, going from 40% to 46% (+6) shows
        // it, 40% to 44% does not.
        if (percentageIncreaseMode in 1..percentageIncrease) {
            showSkillPopup(theme, prevSkillScorePercentage)
        }
    }

    private fun showSkillPopup(theme: Theme?, prevSkillScorePercentage: Float) {
        val preference = GlobalContext.get<Preference>(GlobalContext.PREFS)
        val homeScreenSortedThemesInfo = preference.homeScreenSortedThemesInfo
        // A previous score of exactly 0 suppresses the popup, as does a missing theme or an empty
        // sorted theme list.
        if (theme == null || homeScreenSortedThemesInfo.isNullOrEmpty() || prevSkillScorePercentage == 0f) return
        val builder = AlertDialog.Builder(activity)
        val view = View.inflate(activity, R.layout.planet_progress_popup_layout, null)
        builder.setView(view)
        val alertDialog = builder.create()
        val skillNameTextView = view.findViewById<TextView>(R.id.tv_skill_title)
        val planetImage = view.findViewById<ImageView>(R.id.planet_image)
        val increasedPercentageTextView = view.findViewById<TextView>(R.id.increased_percentage_text)
        val scorePercentageTextView = view.findViewById<TextView>(R.id.score_percentage_text)
        val scoreProgressBar = view.findViewById<ProgressBar>(R.id.horizontalProgressbar)
        val separateLinearLayout = view.findViewById<LinearLayout>(R.id.ll_black_separate)
        val scoreImprovedDescription = view.findViewById<TextView>(R.id.score_improve_description)
        val closeTextView = view.findViewById<TextView>(R.id.close_button)
        val nextLessonButton = view.findViewById<TextView>(R.id.next_lesson_button)

        val visualChange = HomeScreenHelper.getHomeScreenVisualChange()
        val reverseSkillOrder = visualChange?.reverse ?: false

        // The loop does not break, so if a theme id appears more than once the last match wins.
        var index = -1
        for (i in homeScreenSortedThemesInfo.indices) {
            val info = homeScreenSortedThemesInfo[i]
            if (info.themeId != null && info.themeId == theme.themeId) {
                index = i
            }
        }
        // A theme missing from the sorted home list gets no popup, since its skill number cannot
        // be derived.
        if (index == -1) return
        val currentSkillScore = GlobalScoreHandler().getSkillScore(theme.themeId)
        val roundedPrevSkillScorePercentage = ScoreFormatter.getRoundedPercentage(prevSkillScorePercentage)
        val roundedCurrentSkillScore = ScoreFormatter.getRoundedPercentage(currentSkillScore)
        // Skill numbering counts from the end of the sorted list unless the order is reversed:
        // with 5 themes and index 1, the title reads "Skill 4", or "Skill 2" when reversed.
        val skillTitle = ("Skill " + (if (reverseSkillOrder) index + 1 else homeScreenSortedThemesInfo.size - index)
                + " - " + theme.getNamesI18n(LocaleHelper.getSelectedDisplayLanguageCode(activity)))
        skillNameTextView.text = skillTitle
        loadPlanetImage(planetImage, theme.iconLink)
        // The gain is shown from the rounded values, matching the comparison in check, so the
        // number shown never disagrees with the threshold.
        increasedPercentageTextView.text = TextUtils.concat("+${roundedCurrentSkillScore - roundedPrevSkillScorePercentage}%")
        scorePercentageTextView.text = ScoreFormatter.getRoundedStringPercent(currentSkillScore)
        scoreProgressBar.max = 100
        // Progress truncates the score to an int against a max of 100, while the label uses the
        // rounded value.
        scoreProgressBar.progress = currentSkillScore.toInt()
        val levelScreenModelList = LevelScreenHelper(activity).levelScreenModelList
        if (levelScreenModelList != null) {
            separateLinearLayout.weightSum = 100f
            // One divider at the end of each level's range, except the last level
            levelScreenModelList.indices.forEach { index ->
                if (levelScreenModelList.size - 1 != index) {
                    val linearLayout = LinearLayout(activity)
                    val gridParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
                    // Weights are level score spans out of a weightSum of 100, so each divider
                    // lands at its level's end score on the 0 to 100 bar; e.g. a level from 0 to
                    // 30 takes 30% of the width with its 4px divider at the right edge.
                    gridParams.weight = (levelScreenModelList[index].end_score
                            - levelScreenModelList[index].startScore).toFloat()
                    linearLayout.gravity = Gravity.END
                    val view2 = View(activity)
                    view2.setBackgroundColor(ContextCompat.getColor(activity, R.color.black))
                    linearLayout.layoutParams = gridParams
                    val params = ViewGroup.LayoutParams(4, ViewGroup.LayoutParams.MATCH_PARENT)
                    linearLayout.addView(view2, params)
                    separateLinearLayout.addView(linearLayout)
                }
            }
        }
        val descriptionText = activity.getString(R.string.your_sound_improved_from,
                ScoreFormatter.getRoundedStringPercent(prevSkillScorePercentage),
                ScoreFormatter.getRoundedStringPercent(currentSkillScore))
        scoreImprovedDescription.text = descriptionText
        nextLessonButton.setOnClickListener {
            // Without finished game data the next-lesson button does nothing and records no event.
            val finishedGameData = GlobalContext.get<FinishedGameData>(GlobalContext.FINISHED_GAME_DATA)
            if (finishedGameData != null) {
                GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.recordEvent(AnalyticsEvent.UM_MODAL_NEXT_LESSON)
                val helper = NextLessonSuggestionHelper(activity, finishedGameData.moduleId, finishedGameData.lessonId)
                helper.moveToNextLesson()
            }
        }
        closeTextView.setOnClickListener(DismissClickListener(alertDialog))
        val window = alertDialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Only the close button dismisses the dialog, so the dismiss event is recorded on every
        // close from outside taps.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    private fun loadPlanetImage(planetImage: ImageView, imageUrl: String?) {
        // A null or empty URL becomes an empty Uri so Glide falls back to the placeholder via the
        // error drawable.
        val uri = Uri.parse(if (StringUtils.isNullOrEmpty(imageUrl)) "" else imageUrl)
        Glide.with(activity)
                .load(uri)
                .placeholder(R.drawable.planet_placeholder)
                .error(R.drawable.planet_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade(250))
                .into(planetImage)
    }

    private class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {

        override fun onClick(v: View?) {
            GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)?.recordEvent(AnalyticsEvent.UM_MODAL_DISMISS)
            dialog.cancel()
        }

    }

}
