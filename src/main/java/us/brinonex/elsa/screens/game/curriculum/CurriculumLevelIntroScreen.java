package us.brinonex.elsa.screens.game.curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.api.user.server.model.receive.purchase.Subscription;
import app.core.common.ui.helper.ScreenNavigator;

import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.conversation.ConversationGameScreen;
import us.brinonex.elsa.screens.game.intonation.IntonationGameScreen;
import us.brinonex.elsa.screens.game.listening.ListeningGameActivityScreen;
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler;
import us.brinonex.elsa.utils.AlertUtils;

/**
 * Intro screen shown before a curriculum lesson; it picks the game type, shows its title, icon and
 * description, and hands the intent extras on to the matching game screen.
 */
public class CurriculumLevelIntroScreen extends ScreenBase {

    private boolean isOnboarding;

    // We are holding reference to the User Manager as we need for tracking
    private Preference userSession;

    @Override
    public void onBackPressed() {
        ScreenNavigator.goBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_level_intro_screen);

        userSession = GlobalContext.get(GlobalContext.PREFS);

        //Get selected lesson id, module id and order id from intent.
        String lessonId = getIntent().getStringExtra("lesson.id.key");
        String moduleId = getIntent().getStringExtra("module.id.key");
        // -1 is the fallback when the caller sent no order id; it is passed on unchanged to the
        // game screen.
        final int orderId = getIntent().getIntExtra("order.id.key", -1);
        boolean skipLessonOptionAvailable = getIntent().getBooleanExtra("show.skip.lesson.option", false);
        // The module id extra is required here, because a missing one makes equals() throw before
        // any other check runs.
        isOnboarding = moduleId.equals(LessonModule.ONBOARDING.getModule());

        // Lesson JSON comes from a global rather than the intent; a null or exercise-less parse
        // closes the screen with a toast, so later code may read exercise 0.
        String lessonDataJsonStr = GlobalContext.get(GlobalContext.LESSON_DATA_HOLDER);
        LessonData lessonData = GsonFactory.get().fromJson(lessonDataJsonStr, LessonData.class);
        if (lessonData == null || lessonData.getExercises() == null || lessonData.getExercises().isEmpty()) {
            AlertUtils.showToast(getString(R.string.game_fail_to_start_lesson));
            finish();
            return;
        }

        //Get LocalLesson object. LocalLesson tells us about game type of the exercise.
        LocalLesson localLesson = null;
        // Without a lesson manager the game type falls back to the first exercise's type from the
        // parsed lesson data.
        if (GlobalContext.get(GlobalContext.CONTENT_HOLDER) != null) {
            localLesson = GlobalContext.get(GlobalContext.CONTENT_HOLDER).getLocalLesson(moduleId, lessonId);
        }

        //Game type of the selected exercise.
        final GameType gameType = localLesson != null ? localLesson.getGameType() : GameType.from(lessonData.getExercises().get(0).getGameType());

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        // Back button
        ImageView backBtn = (ImageView) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Game title
        TextView exerciseIntroTitleTV = (TextView) findViewById(R.id.level_id);
        exerciseIntroTitleTV.setText(getGameTitle(gameType));

        // Lesson title
        TextView levelTitleTV = (TextView) findViewById(R.id.level_title);
        levelTitleTV.setText(lessonData.getTitle());

        // Game description
        TextView exerciseDescTV = (TextView) findViewById(R.id.game_description);
        exerciseDescTV.setText(getGameDescription(gameType));

        // Play button
        final TextView playButton = (TextView) findViewById(R.id.play_button);

        // Icon
        ImageView levelIcon = (ImageView) findViewById(R.id.icon_lv);

        // Background and icon
        if (gameType == GameType.CONVERSATION) {
            levelIcon.setImageResource(R.drawable.lesson_conversation);
            mainLayout.setBackgroundResource(R.drawable.curriculum_intro_screen_bg);
        } else if (gameType == GameType.SENTENCE_STRESS) {
            levelIcon.setImageResource(R.drawable.lesson_sentence_stress);
            mainLayout.setBackgroundResource(R.drawable.intro_screen_bg);
        } else if (gameType == GameType.PRONUNCIATION) {
            levelIcon.setImageResource(R.drawable.lesson_word_sound);
            mainLayout.setBackgroundResource(R.drawable.curriculum_intro_screen_bg);
        } else if (gameType == GameType.WORD_STRESS) {
            levelIcon.setImageResource(R.drawable.lesson_intro_word_stress_icon);
            mainLayout.setBackgroundResource(R.drawable.intro_screen_bg);
        } else if (gameType == GameType.LISTEN_AUDIO2TEXT || gameType == GameType.LISTEN_TEXT2AUDIO) {
            levelIcon.setImageResource(R.drawable.headphone_icon);
            mainLayout.setBackgroundResource(R.drawable.listening_game_intro_bg);
        }

        // Read once here so the click handler passes the same topic id the screen was opened with.
        final String topicId = getIntent().getStringExtra("topic.id.key");
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Launch game screen.
                launchGame(moduleId, lessonId, orderId, gameType, true, isOnboarding, topicId);
            }
        });

        TextView skipLessonText = findViewById(R.id.skip_lesson);
        skipLessonText.setVisibility(skipLessonOptionAvailable ? View.VISIBLE : View.GONE);
        skipLessonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Log Analytics event
                if (GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) != null) {
                    // The tracked "Order Id" is the subscription's order id, not the lesson order
                    // id from the intent.
                    Subscription subscription = userSession.getSubscription();
                    Map<String, String> params = new HashMap<>();
                    params.put("Order Id", String.valueOf(subscription.getOrderId()));
                    GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordEventWithParams(AnalyticsEvent.LEVEL_INTRO_SCREEN_ON_BOARDING_SKIP_BUTTON_PRESS, params);
                }

                // Skipping ends onboarding and leaves this screen without launching any game.
                OnBoardingHandler.onSkipped(CurriculumLevelIntroScreen.this);
                ScreenNavigator.goBack(CurriculumLevelIntroScreen.this);
            }
        });
    }

    /**
     * Word and sentence stress share one title, as do both listening types; any other type gets
     * the word sound title.
     */
    private String getGameTitle(GameType gameType) {
        switch (gameType) {
            case CONVERSATION:
                return getString(R.string.game_title_conversation);
            case WORD_STRESS:
            case SENTENCE_STRESS:
                return getString(R.string.game_title_stress_practice);
            case PRONUNCIATION:
                return getString(R.string.game_title_sound_practice);
            case LISTEN_AUDIO2TEXT:
            case LISTEN_TEXT2AUDIO:
                return getString(R.string.game_title_listening);
            default:
                return getString(R.string.game_title_word_sound);
        }
    }

    @Override
    public String getScreenName() {
        return "CurriculumLevelIntroScreen";
    }

    /**
     * Maps the game type to its screen: listening, conversation, sentence stress and word stress
     * each get their own, and every other type opens the general curriculum game screen.
     */
    private void launchGame(String moduleId, String lessonId, int orderId, GameType gameType, boolean playSelected, boolean isOnboarding, String topicId) {
        //Is conversation game ?
        boolean isConversationGame = gameType == GameType.CONVERSATION;

        // Is listening game (Text2Audio) ?
        boolean isListeningGame = (gameType == GameType.LISTEN_TEXT2AUDIO
                || gameType == GameType.LISTEN_AUDIO2TEXT);

        // Is sentence stress game?
        boolean isSentenceStressGame = gameType == GameType.SENTENCE_STRESS;

        // Is word stress game?
        boolean isWordStressGame = gameType == GameType.WORD_STRESS;

        //Launch activity based on the game type
        Intent launchActivity = new Intent(CurriculumLevelIntroScreen.this,
                isListeningGame ? ListeningGameActivityScreen.class :
                        isConversationGame ? ConversationGameScreen.class :
                                isSentenceStressGame ? IntonationGameScreen.class :
                                        isWordStressGame ? CurriculumGameScreen.class :
                                                CurriculumGameScreenV3.class);

        //Pass module id, lesson id and order id as arguments.
        launchActivity.putExtra("module.id.key", moduleId);
        launchActivity.putExtra("lesson.id.key", lessonId);
        launchActivity.putExtra("order.id.key", orderId);
        // Difficulty and resource path are forwarded as received, null if the caller sent none.
        launchActivity.putExtra("lesson.difficulty.key", getIntent().getStringExtra("lesson.difficulty.key"));
        launchActivity.putExtra("resource.path", getIntent().getStringExtra("resource.path"));
        launchActivity.putExtra("topic.id.key", topicId);

        // Onboarding extras are only forwarded for the onboarding module; -1 marks a missing order
        // id or score.
        if (isOnboarding) {
            launchActivity.putExtra("is.onboarding.game.order.id", getIntent().getIntExtra("is.onboarding.game.order.id", -1));
            launchActivity.putExtra("on.boarding.game.native.speaker.percentage", getIntent().getFloatExtra("on.boarding.game.native.speaker.percentage", -1.0f));
            launchActivity.putExtra("user.native.language", getIntent().getStringExtra("user.native.language"));
        }

        // Only the conversation screen receives the play-selected flag.
        if (isConversationGame) {
            launchActivity.putExtra("is.convo.game.play.selected", playSelected);
        }

        startActivity(launchActivity);
        // The intro closes so going back from the game skips it.
        finish();
    }

    /**
     * Unknown game types get an empty description rather than a fallback text.
     */
    private String getGameDescription(GameType gameType) {
        switch (gameType) {
            case CONVERSATION:
                return getResources().getString(R.string.des_conversation_game);
            case WORD_STRESS:
            case SENTENCE_STRESS:
                return getResources().getString(R.string.des_word_stress);
            case PRONUNCIATION:
                return getResources().getString(R.string.des_word_sound);
            case LISTEN_TEXT2AUDIO:
            case LISTEN_AUDIO2TEXT:
                return getResources().getString(R.string.des_listening);
            default:
                return "";
        }
    }
}
