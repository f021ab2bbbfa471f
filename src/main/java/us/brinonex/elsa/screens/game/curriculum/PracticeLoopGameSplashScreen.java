package us.brinonex.elsa.screens.game.curriculum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.HomeScreenSortedThemeInfo;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.conversation.ConversationGameScreen;
import us.brinonex.elsa.screens.game.intonation.IntonationGameScreen;
import us.brinonex.elsa.screens.game.listening.ListeningGameActivityScreen;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Intro screen shown before a practice lesson; it picks the game screen from the first exercise's
 * type.
 */
public class PracticeLoopGameSplashScreen extends ScreenBase {
    private boolean isOnboarding;

    /**
     * Back leaves the lesson session instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        LessonSessionHandler.quitAndShowNextScreen(PracticeLoopGameSplashScreen.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_loop_game_intro_screen);

        final Preference preference = GlobalContext.get(GlobalContext.PREFS);
        final String lessonId = getIntent().getStringExtra("lesson.id.key");
        final String moduleId = getIntent().getStringExtra("module.id.key");
        final int orderId = getIntent().getIntExtra("order.id.key", -1);
        // Throws if the launching intent has no module id.
        isOnboarding = moduleId.equals(LessonModule.ONBOARDING.getModule());

        // Get LessonData
        String lessonDataJson = GlobalContext.get(GlobalContext.LESSON_DATA_HOLDER);
        final LessonData lessonData = GsonFactory.get().fromJson(lessonDataJson, LessonData.class);
        // The game type is read from the first exercise, so an empty or missing list stops here
        // with a toast.
        if (lessonData == null || lessonData.getExercises() == null || lessonData.getExercises().isEmpty()) {
            AlertUtils.showToast(getString(R.string.game_fail_to_start_lesson));
            finish();
            return;
        }

        // May be null for an unknown type; the switch and the title both handle null.
        final GameType gameType = GameType.from(lessonData.getExercises().get(0).getGameType());

        ScrollView mainLayout = findViewById(R.id.main_layout);
        final TextView levelId = findViewById(R.id.level_id);
        final TextView levelTitle = findViewById(R.id.level_title);
        TextView playButton = findViewById(R.id.play_button);
        ImageView iconView = findViewById(R.id.icon_lv);
        LinearLayout backButtonLayout = findViewById(R.id.back_button_layout);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonSessionHandler.quitAndShowNextScreen(PracticeLoopGameSplashScreen.this);
            }
        });

        ImageView planet = findViewById(R.id.planet);
        final TextView lessonsCount = findViewById(R.id.lessons_count);
        ProgressBar horizontalProgressbar = findViewById(R.id.horizontalProgressbar);
        final TextView skillWithCount = findViewById(R.id.skill);

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (contentHolder != null) {
            Theme themeFromModuleId = contentHolder.getThemeFromModuleId(moduleId);
            if (themeFromModuleId != null) {
                List<Module> modulesFromThemeId = contentHolder.getModulesFromThemeId(themeFromModuleId.getThemeId());
                int finishedLessonCount = contentHolder.getLessonFinishedCount(modulesFromThemeId);
                int totalLessonCount = contentHolder.getLessonCount(modulesFromThemeId);

                // For example, 3 finished out of 12 shows "3/12", and the bar's maximum is set to
                // 12 with progress 3.
                lessonsCount.setText(TextUtils.concat(finishedLessonCount + "/" + totalLessonCount));
                horizontalProgressbar.setMax(totalLessonCount);
                horizontalProgressbar.setProgress(finishedLessonCount);

                String iconUrl = themeFromModuleId.getIconLink();
                Glide.with(PracticeLoopGameSplashScreen.this)
                        .load(Uri.parse(StringUtils.isNullOrEmpty(iconUrl) ? "" : iconUrl))
                        .placeholder(R.drawable.planet_placeholder)
                        .error(R.drawable.planet_placeholder)
                        .transition(DrawableTransitionOptions.withCrossFade(250))
                        .into(planet);

                List<HomeScreenSortedThemeInfo> homeScreenSortedThemeInfos = preference.getHomeScreenSortedThemesInfo();
                if (homeScreenSortedThemeInfos != null) {
                    // The skill number is the theme's 1-based place in the home screen order, so
                    // the second theme shows "Skill 2".
                    outerloop:
                    for (HomeScreenSortedThemeInfo homeScreenSortedThemeInfo :
                            homeScreenSortedThemeInfos) {
                        if (homeScreenSortedThemeInfo.getThemeId().equalsIgnoreCase(themeFromModuleId.getThemeId())) {
                            skillWithCount.setText("Skill " + (homeScreenSortedThemeInfos.indexOf(homeScreenSortedThemeInfo) + 1) + " - " + themeFromModuleId.getNamesI18n(LocaleHelper.getSelectedDisplayLanguage(PracticeLoopGameSplashScreen.this)));
                            // Stops at the first theme id that matches without regard to case. The
                            // skill label stays unset if none matches.
                            break outerloop;
                        }
                    }
                }
            }
        }


        // Types with no case here keep the layout's default icon and background.
        if (gameType != null) {
            switch (gameType) {
                case PRONUNCIATION:
                    iconView.setImageResource(R.drawable.lesson_word_sound);
                    mainLayout.setBackgroundResource(R.drawable.curriculum_intro_screen_bg);
                    break;

                case SENTENCE_STRESS:
                    iconView.setImageResource(R.drawable.lesson_sentence_stress);
                    mainLayout.setBackgroundResource(R.drawable.intro_screen_bg);
                    break;

                case CONVERSATION:
                    iconView.setImageResource(R.drawable.lesson_conversation);
                    mainLayout.setBackgroundResource(R.drawable.curriculum_intro_screen_bg);
                    break;

                case WORD_STRESS:
                    iconView.setImageResource(R.drawable.lesson_intro_word_stress_icon);
                    mainLayout.setBackgroundResource(R.drawable.intro_screen_bg);
                    break;

                case LISTEN_TEXT2AUDIO:
                case LISTEN_AUDIO2TEXT:
                    iconView.setImageResource(R.drawable.headphone_icon);
                    mainLayout.setBackgroundResource(R.drawable.listening_game_intro_bg);
                    break;
            }
        }
        // A null type gives an empty title, and an unlisted type gives the word sound title.
        levelId.setText(getGameTitle(gameType));
        levelTitle.setText(lessonData.getTitle());

        //set click listeners
        final String topicId = getIntent().getStringExtra("topic.id.key");
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGameScreen(moduleId, lessonId, orderId, gameType, isOnboarding, topicId);
            }
        });
    }

    @Override
    public String getScreenIdentifier() {
        // This identifier differs from the class name.
        return "CurriculumLevelIntroScreen";
    }

    /**
     * Listening takes priority, then conversation, then sentence stress, then word stress. Every
     * other type opens CurriculumGameScreenV3.
     */
    private void startGameScreen(String moduleId, String lessonId, int orderId, GameType gameType,
                                 boolean isOnboarding, String topicId) {
        final boolean isConversation = (gameType == GameType.CONVERSATION);
        final boolean isListening = (gameType == GameType.LISTEN_TEXT2AUDIO || gameType == GameType.LISTEN_AUDIO2TEXT);
        final boolean isSentenceStress = (gameType == GameType.SENTENCE_STRESS);
        final boolean isWordStress = (gameType == GameType.WORD_STRESS);

        Intent intent = new Intent(PracticeLoopGameSplashScreen.this, isListening ? ListeningGameActivityScreen.class :
                isConversation ? ConversationGameScreen.class : isSentenceStress ? IntonationGameScreen.class :
                        isWordStress ? CurriculumGameScreen.class : CurriculumGameScreenV3.class);
        intent.putExtra("module.id.key", moduleId);
        intent.putExtra("lesson.id.key", lessonId);
        intent.putExtra("order.id.key", orderId);
        // Passes the difficulty and resource path from the launching intent straight through,
        // unchanged.
        intent.putExtra("lesson.difficulty.key", getIntent().getStringExtra("lesson.difficulty.key"));
        intent.putExtra("resource.path", getIntent().getStringExtra("resource.path"));
        intent.putExtra("topic.id.key", topicId);

        // The onboarding extras are passed on only for onboarding lessons, with -1 as the default
        // when one is missing.
        if (isOnboarding) {
            int replacableOnBoardingGameOrderId = getIntent().getIntExtra("is.onboarding.game.order.id", -1);
            float nativeSpeakerPercentage = getIntent().getFloatExtra("on.boarding.game.native.speaker.percentage", -1);
            String userNativeLanguage = getIntent().getStringExtra("user.native.language");
            intent.putExtra("is.onboarding.game.order.id", replacableOnBoardingGameOrderId);
            intent.putExtra("on.boarding.game.native.speaker.percentage", nativeSpeakerPercentage);
            intent.putExtra("user.native.language", userNativeLanguage);
        }
        if (isConversation) {
            intent.putExtra("is.convo.game.play.selected", true);
        }
        startActivity(intent);
        // Finishes the splash screen so that back from the game does not return to it.
        finish();
    }

    /**
     * The parameter holds a game type, not a difficulty level.
     */
    private String getGameTitle(GameType difficultyLevel) {
        if (difficultyLevel != null) {
            switch (difficultyLevel) {
                case PRONUNCIATION:
                    return getString(R.string.game_title_sound_practice);

                case WORD_STRESS:
                case SENTENCE_STRESS:
                    return getString(R.string.game_title_stress_practice);

                case CONVERSATION:
                    return getString(R.string.game_title_conversation);

                case LISTEN_TEXT2AUDIO:
                case LISTEN_AUDIO2TEXT:
                    return getString(R.string.game_title_listening);

                default:
                    return getString(R.string.game_title_word_sound);
            }
        }

        return "";
    }
}
