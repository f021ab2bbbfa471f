package us.brinonex.elsa.global;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.app.core.ui.game.question.ModuleUpdateListener;

import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.ApiManager;
import us.brinonex.elsa.api.clubserver.server.model.StudySet;
import us.brinonex.elsa.api.clubserver.server.model.community.Community;
import us.brinonex.elsa.api.clubserver.server.model.community.MyCommunityResponse;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.config.DeviceConfig;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.firestore.CustomListFirestoreHelper;
import us.brinonex.elsa.firestore.model.CLPhrase;
import us.brinonex.elsa.firestore.model.CustomList;
import us.brinonex.elsa.game.AssessmentGameFinishedData;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.game.GameStats;
import us.brinonex.elsa.score.GameProgress;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.level.LevelManager;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.SearchHistory;
import us.brinonex.elsa.screens.helper.CoachHelper;
import us.brinonex.elsa.screens.helper.InviteFriendHelper;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.tutorial.WordADayState;
import us.brinonex.elsa.data.ChallengeProvider;
import us.brinonex.elsa.screens.word.a.day.FirstTryHandler;
import us.brinonex.elsa.screens.word.a.day.WordADayStats;
import us.brinonex.elsa.screens.home.program.ProgramBoard;
import us.brinonex.elsa.screens.home.custom.list.model.UserCLModel;
import us.brinonex.elsa.model.ConversationSession;

/**
 * Purpose: This class can be used to share objects across the application.
 */
public final class GlobalContext {

    /**
     * Each key carries its value type, so get returns that type without a cast at the call site.
     */
    public static final TypedKey<Context> APP_CONTEXT = new TypedKey<>("app_context");
    public static final TypedKey<DeviceConfig> DEVICE_CONFIG = new TypedKey<>("device.config");
    public static final TypedKey<Preference> PREFS = new TypedKey<>("prefs");
    public static final TypedKey<ContentHolder> CONTENT_HOLDER = new TypedKey<>("content.holder");
    public static final TypedKey<Game> CURRENT_GAME = new TypedKey<>("current_game");
    public static final TypedKey<String> LESSON_DATA_HOLDER = new TypedKey<>("lesson_data_holder");
    public static final TypedKey<FinishedGameData> FINISHED_GAME_DATA = new TypedKey<>("finished_game_data");
    public static final TypedKey<AssessmentGameFinishedData> ASSESSMENT_FINISHED_GAME_DATA = new TypedKey<>("assessment_finished_game_data");
    public static final TypedKey<RunTimeConfig> RUN_TIME_CONFIG = new TypedKey<>("run.time.config");
    public static final TypedKey<AnalyticsTracker> ANALYTICS_TRACKER = new TypedKey<>("analytics.tracker");
    public static final TypedKey<LearningEngine> LEARNING_ENGINE = new TypedKey<>("learning.engine");
    public static final TypedKey<FirebaseRemoteConfig> FIREBASE_REMOTE_CONFIG = new TypedKey<>("firebase_remote_config");
    public static final TypedKey<InviteFriendHelper> INVITE_FRIEND_HELPER = new TypedKey<>("invite_friend_helper");
    public static final TypedKey<CoachHelper> COACH_HELPER = new TypedKey<>("coach_helper");
    public static final TypedKey<LessonSessionHandler> LESSON_SESSION_HANDLER = new TypedKey<>("lesson_session_handler");
    public static final TypedKey<Boolean> SHOW_INTRODUCING_PROFILE = new TypedKey<>("show_introducing_profile");
    public static final TypedKey<SpeechRecorderResult> DICTIONARY_VOICE_INPUT_RESULT = new TypedKey<>("dictionary_voice_input_result");
    public static final TypedKey<List<UserCLModel>> USER_CREATED_CUSTOM_LIST = new TypedKey<>("user_created_custom_list");
    public static final TypedKey<CustomListFirestoreHelper> FIRESTORE_HELPER = new TypedKey<>("firestore_helper");
    public static final TypedKey<CustomList> CUSTOM_LIST = new TypedKey<>("custom_list");
    public static final TypedKey<ModuleUpdateListener> MODULE_UPDATE_LISTENER = new TypedKey<>("module_update_listener");
    public static final TypedKey<ProgramBoard.ProgramBoardInfo> PROGRAM_BOARD_INFO = new TypedKey<>("program_board_info");
    public static final TypedKey<CLPhrase> CUSTOM_LIST_PHRASE = new TypedKey<>("custom_list_phrase");
    public static final TypedKey<SearchHistory> SEARCH_HISTORY = new TypedKey<>("search_history");
    public static final TypedKey<LevelManager> LEVEL_MANAGER = new TypedKey<>("level_manager");
    public static final TypedKey<GameSession> GAME_SESSION = new TypedKey<>("game_session");
    public static final TypedKey<ConversationSession> GAME_RESULT = new TypedKey<>("game_result");
    public static final TypedKey<GameStats> GAME_STATS = new TypedKey<>("game_stats");
    public static final TypedKey<GameProgress> GAME_PROGRESS = new TypedKey<>("game_progress");
    public static final TypedKey<Boolean> SIGNING_IN_STATE = new TypedKey<>("signing_in_state");
    public static final TypedKey<WordADayState> WORD_A_DAY_STATE = new TypedKey<>("word_a_day_state");
    public static final TypedKey<ChallengeProvider> CHALLENGE_PROVIDER = new TypedKey<>("challenge_provider");
    public static final TypedKey<FirstTryHandler> FIRST_TRY_HANDLER = new TypedKey<>("first_try_handler");
    public static final TypedKey<WordADayStats> WORD_A_DAY_STATS = new TypedKey<>("word_a_day_stats");
    public static final TypedKey<ApiManager> API_MANAGER = new TypedKey<>("api_manager");
    public static final TypedKey<Object> PAYWALL_STATE = new TypedKey<>("paywall_state");
    public static final TypedKey<Community> COMMUNITY = new TypedKey<>("community");
    public static final TypedKey<MyCommunityResponse> COMMUNITY_DATA = new TypedKey<>("community_data");
    public static final TypedKey<StudySet> SELECTED_STUDY_SET = new TypedKey<>("selected_study_set");

    /**
     * Raw keys let one map hold values of mixed types. There is no synchronisation, so access is
     * meant to stay on one thread.
     */
    private static final Map<TypedKey, Object> bindings = new HashMap<>();

    public static <T> void bind(TypedKey<T> key, T object) {
        bindings.put(key, object);
    }
    
    /**
     * Returns null when nothing is bound. The unchecked cast is sound only because bind accepts
     * nothing but a T for a TypedKey<T>.
     */
    public static <T> T get(TypedKey<T> key) {
        return (T) bindings.get(key);
    }

    /**
     * Stores false for a missing or null key, so later calls return false instead of null and no
     * unboxing NullPointerException occurs.
     */
    public static boolean getBoolean(TypedKey<Boolean> key) {
        if (bindings.get(key) == null) {
            bindings.put(key, false);
        }
        return get(key);
    }

    public static Context getContext() {
        return GlobalContext.get(GlobalContext.APP_CONTEXT);
    }

    /**
     * Removes every binding, so get returns null until onActivityCreate binds everything again.
     */
    public static void onExit() {
        bindings.clear();
    }
}
