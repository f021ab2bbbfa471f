/*
 * Drives the real HomeScreenActivity against LocalServers, which run for each test, with the user
 * signed in through SignedInAnn. Each test seeds the server through the Retrofit user server
 * client first (lesson results, word bank entries), or sets remote config defaults, and only then
 * opens the progress page. openProgressPage keeps the ActivityController so tearDown can take the
 * activity down before the servers stop and GlobalContext exits. The helpers page, text, words and
 * find locate pager pages, labels, list rows and the SearchView in the live view tree. Started
 * screens are read as recorded intents and then built by hand with Robolectric.
 */
package us.brinonex.elsa.screens.home.fragment.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.appcompat.widget.SearchView;

import com.facebook.FacebookSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.post.AssessmentSkillResult;
import us.brinonex.elsa.api.user.server.model.post.LessonScore;
import us.brinonex.elsa.api.user.server.model.post.WordBankEntry;
import us.brinonex.elsa.api.user.server.model.receive.state.AssessmentTest;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.WordBankDataFetchStaus;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.summary.SearchableActivity;
import us.brinonex.elsa.screens.game.assessment.AssessmentDetailedReportScreen;
import us.brinonex.elsa.screens.game.assessment.AssessmentGameResultsScreen;
import us.brinonex.elsa.screens.game.assessment.AssessmentGameScreen;
import us.brinonex.elsa.screens.game.assessment.AssessmentIntroScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.game.curriculum.ShownViews;
import us.brinonex.elsa.screens.home.HomeScreenActivity;
import us.brinonex.elsa.screens.iap.ShadowMainThreadCallbacks;
import us.brinonex.elsa.screens.level.ListedLesson;
import us.brinonex.elsa.score.model.GlobalScoreModel;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * The home screen's progress page holds the progress, word bank and assessment tabs; the remote
 * flags pick the pentagon progress and the triangle assessment variants. The progress tab shows the
 * average native score that the user server computed from the played lessons; the word bank's search lists the saved
 * words of the tab and narrows them as the query is typed; a sentence saved with the sound game's heart opens from the
 * word bank's sound favorites in the sound game on that sentence.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainThreadCallbacks.class, instrumentedPackages = "retrofit2.Platform")
public class ProgressTabPagesTest {
    private final LocalServers servers = new LocalServers();
    /**
     * Null until openProgressPage runs, which is why tearDown checks it before closing the
     * activity.
     */
    private ActivityController<HomeScreenActivity> controller;

    @Before
    public void setUp() throws Exception {
        servers.start();
        // As the SDK's init provider does on a device (Robolectric creates a manifest provider only when queried).
        FacebookSdk.setApplicationId(AppConfig.APP_ENV_MODE.getFacebookAppId());
        FacebookSdk.setClientToken("local");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // The progress tab later shows this user's display name, "Ann".
        SignedInAnn.launchSignedIn();
    }

    @After
    public void tearDown() throws Exception {
        try {
            // A test that fails before opening home leaves this null, and only the servers and
            // GlobalContext are cleaned up.
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            // This sits in finally so a failed destroy still stops the servers and exits
            // GlobalContext, and no running server or binding is left for the next test.
            servers.stop();
            GlobalContext.onExit();
        }
    }

    private HomeScreenActivity openProgressPage(boolean pentagon, boolean triangle) throws Exception {
        // The flags go in as remote config defaults on the instance bound in GlobalContext, before
        // the activity is built, so home reads these values as it opens.
        Map<String, Object> flags = new HashMap<>();
        flags.put("flag_pentagon", pentagon);
        flags.put("flag_assessment_triangle_ui", triangle);
        ((FirebaseRemoteConfig) GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)).setDefaults(flags);
        return openProgressPage();
    }

    /** The progress page on the app's own remote config defaults. */
    private HomeScreenActivity openProgressPage() throws Exception {
        controller = progressPage();
        return controller.get();
    }

    /** Home opened on its progress page once the user's state is loaded. */
    public static ActivityController<HomeScreenActivity> progressPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        // setup takes the activity through create, start and resume.
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        // The user state reaches the prefs only after home loads it, so this polls until it is
        // there before any tab is touched.
        OpenScreen.waitFor(() -> prefs.getUserState() != null);
        home.get().findViewById(R.id.nav_progress_layout).performClick();
        // Idling the main looper runs the work the click posted, so the progress page is in place
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void addAssessmentTest() throws Exception {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        // The contents are those home fetches as it opens.
        OpenScreen.waitFor(() -> GlobalContext.get(GlobalContext.CONTENT_HOLDER) != null);
        UserState state = prefs.getUserState();
        // Adds one test scored 72 with a single skill "t_sounds" at "0.82", which the assessment
        // tab shows as 72% overall and 82% for Sounds.
        state.getAssessmentTests().add(new AssessmentTest("a1", "20261214093000", 72f,
                Collections.singletonList(new AssessmentSkillResult("t_sounds", "0.82")), null, null, null, null, null, 72f, null));
        // Writing the state back lets the assessment tab, opened afterwards, read the amended
        // list.
        prefs.updateUserState(state);
    }

    private static void playLesson(String lessonId, float... nativeScores) throws Exception {
        StringBuilder scores = new StringBuilder();
        for (float score : nativeScores) {
            // Joins one JSON object per score with commas and none before the first; for example,
            // 64f and 80f give {"native_score":64.0},{"native_score":80.0}.
            scores.append(scores.length() == 0 ? "" : ",").append("{\"native_score\":").append(score).append('}');
        }
        postLessonResults(lessonId, scores.toString());
    }

    /** Posts a lesson's results, its scores given as their JSON objects. */
    private static void postLessonResults(String lessonId, String scores) throws Exception {
        // Wraps the scores in a LessonScore for module m_sounds_th and posts it with execute,
        // which is synchronous, so the server holds the result before home loads.
        UserServerClientConfig.getUserServerInterface().postLessonResults(GsonFactory.get().fromJson(
                "{\"module_id\":\"m_sounds_th\",\"lesson_id\":\"" + lessonId + "\",\"scores\":[" + scores + "]}",
                LessonScore.class)).execute();
    }

    private static View page(HomeScreenActivity home, int id) {
        View view = home.findViewById(id);
        // Climbs from the found view to the pager's direct child that holds it; a view outside the
        // pager ends in an exception, not null.
        while (((View) view.getParent()).getId() != R.id.view_pager_v3) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void progressTabShowsTheServersAverageScore() throws Exception {
        // 81% is the mean of the per-lesson averages: lesson 1 gives (64+80)/2 = 72 and lesson 2
        // gives 90, so (72+90)/2 = 81, while averaging all three scores would give 78.
        playLesson("l_sounds_th_1", 64f, 80f);
        playLesson("l_sounds_th_2", 90f);
        HomeScreenActivity home = openProgressPage(false, false);

        assertEquals("PROFILE_SCREEN_V3", home.getCurrentScreen());
        View progressPage = home.findViewById(R.id.profile_screen_v3_layout);
        assertEquals(View.VISIBLE, progressPage.getVisibility());
        // The user server averages the lessons' native scores.
        assertEquals("81%", text(progressPage, R.id.tv_native_percentage));
        assertEquals("Ann", text(progressPage, R.id.display_name));
    }

    @Test
    public void wordBankTabShowsSavedWordsAndTheEmptyMessage() throws Exception {
        HomeScreenActivity home = openProgressPage(false, false);

        // Nothing was saved in this test, so the word list is empty and naMessage shows.
        home.findViewById(R.id.word_bank_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View page = page(home, R.id.word_list);
        assertEquals("My saved words", text(page, R.id.tvTitle));
        assertEquals(View.VISIBLE, page.findViewById(R.id.naMessage).getVisibility());
    }

    @Test
    public void wordBankSearchListsTheTabsSavedWordsAndNarrowsThem() throws Exception {
        // Three pronunciation entries and one word_stress entry, so the tab's count of 3 and the
        // search list below cover only the pronunciation sentences.
        saveWord("1", "pronunciation", "Where is the gate?");
        saveWord("2", "pronunciation", "I have one bag to check.");
        saveWord("3", "pronunciation", "Can I have a window seat?");
        saveWord("4", "word_stress", "I have a photograph.");
        // The word bank is fetched anew after a new user signs in, as the app's sign-in resets it (UserCacheCleaner).
        ((Preference) GlobalContext.get(GlobalContext.PREFS)).updateStatus(WordBankDataFetchStaus.resetConstructor());
        HomeScreenActivity home = openProgressPage(false, false);
        home.findViewById(R.id.word_bank_tab).performClick();
        View page = page(home, R.id.word_list);
        // The count reaching 3 shows that the fresh word bank fetch has landed.
        OpenScreen.waitFor(() -> text(page, R.id.tvCircleNo).equals("3"));

        page.findViewById(R.id.layout_search).performClick();
        Intent opened = null;
        // Other started intents may be queued ahead of the search screen, so this drains them
        // until SearchableActivity's intent appears.
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null && opened == null; next = shadowOf(home).getNextStartedActivity()) {
            opened = SearchableActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }
        // visible attaches the window, so the SearchView can be found in the decor view and takes
        // queries.
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, opened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.search_list);
        assertEquals(Arrays.asList("Where is the gate?", "I have one bag to check.", "Can I have a window seat?"), words(list));

        SearchView query = find(search.getWindow().getDecorView(), SearchView.class);
        query.setQuery("have", false);
        assertEquals(Arrays.asList("I have one bag to check.", "Can I have a window seat?"), words(list));
        // No saved sentence contains "zebra", so the filtered adapter is empty.
        query.setQuery("zebra", false);
        assertEquals(Collections.emptyList(), words(list));
    }

    @Test
    public void soundFavoriteSavedInTheLessonOpensOnItsSentence() throws Exception {
        CurriculumGameScreenV3 game = ListedLesson.openTravelLesson();
        // Each sentence is said to its Continue; the second is saved with the heart once its score shows.
        Intent report = null;
        // At most three sentences; the loop ends early once the game has started its report
        // screen, and index 1 is the second sentence.
        for (int sentence = 0; sentence < 3 && report == null; sentence++) {
            View next = ShownViews.sayForContinue(game);
            if (sentence == 1) {
                assertEquals("I have one bag to check.", text(game.findViewById(android.R.id.content), R.id.exercise));
                // The heart is only shown and enabled after the sentence's score appears, so this
                // waits for both before tapping it.
                OpenScreen.waitFor(() -> ShownViews.findShown(game.findViewById(android.R.id.content), R.id.fav_icon) != null
                        && game.findViewById(R.id.fav_icon).isEnabled());
                game.findViewById(R.id.fav_icon).performClick();
            }
            next.performClick();
            report = OpenScreen.nextStarted(game, 150);
        }
        assertNotNull(report);

        // No flags are set here, so the page opens on the app's own remote config defaults.
        HomeScreenActivity home = openProgressPage();
        home.findViewById(R.id.word_bank_tab).performClick();
        View page = page(home, R.id.word_list);
        // Picks the sound category, then the favorites filter, so only the heart-saved sentence
        // remains.
        page.findViewById(R.id.btWordSound).performClick();
        page.findViewById(R.id.btFavorites).performClick();
        OpenScreen.waitFor(() -> text(page, R.id.tvCircleNo).equals("1"));
        ListView list = page.findViewById(R.id.word_list);
        assertEquals(Collections.singletonList("I have one bag to check."), words(list));
        // ListView children exist only after layout; words reads through the adapter and did not
        // need this, but getChildAt does.
        OpenScreen.layOut(list);
        ImageView bookmark = list.getChildAt(0).findViewById(R.id.fav_button);
        // The tapped bookmark drawable marks the row as saved.
        assertEquals(R.drawable.bookmark_tapped, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        // The row's retry opens CurriculumGameScreenV3, and the intent is picked out by class from
        // home's started activities.
        list.getChildAt(0).findViewById(R.id.retry_layout).performClick();

        CurriculumGameScreenV3 again = Robolectric.buildActivity(CurriculumGameScreenV3.class,
                OpenScreen.nextStarted(home, CurriculumGameScreenV3.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The game opens on the saved sentence rather than on the lesson's first one.
        assertEquals("I have one bag to check.", text(again.findViewById(android.R.id.content), R.id.exercise));
    }

    private static void saveWord(String exerciseId, String gameType, String sentence) throws Exception {
        // Saves into the elsa-favourites bucket for lesson l_travel_1, and gameType decides which
        // word bank tab lists the entry.
        UserServerClientConfig.getUserServerInterface().updateEntry(GsonFactory.get().fromJson("{\"bucket_id\":\"elsa-favourites\","
                + "\"module_id\":\"m_travel\",\"lesson_id\":\"l_travel_1\",\"exercise_id\":\"" + exerciseId + "\",\"game_type\":\""
                + gameType + "\",\"sentence\":\"" + sentence + "\",\"number_of_trials\":1}", WordBankEntry.class)).execute();
    }

    private static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no convertView, so this reflects the
            // current filtered count without any layout.
            words.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.exercise)).getText().toString());
        }
        return words;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first from the given view, returning the first match in child order, or null if
        // none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The assessment tab, in the triangle variant or not, after a test was taken; its page by the id it holds. */
    private View assessmentPage(boolean triangle, int pageId) throws Exception {
        // The pentagon flag stays off, and only the triangle flag picks the assessment variant.
        HomeScreenActivity home = openProgressPage(false, triangle);
        addAssessmentTest();

        home.findViewById(R.id.assessment_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // pageId selects the returned page, for example detailed_report in the plain variant or
        // rc_triangle in the triangle one.
        return page(home, pageId);
    }

    @Test
    public void assessmentTabShowsTheLatestTestsSkillsAndTheirHelp() throws Exception {
        View page = assessmentPage(false, R.id.detailed_report);
        assertEquals("72%", text(page, R.id.tvPercent));
        // The test's timestamp string is shown formatted as a date.
        assertEquals("December 14th , 2026", text(page, R.id.tvTimeTest));
        // The skill value "0.82" is shown as 82% under the content's name for t_sounds.
        assertEquals("Sounds: 82%", text(page, R.id.assesment_ending_sound));
        // The help icon inside the skill's row opens a dialog describing that skill.
        page.findViewById(R.id.detail_test_score).findViewById(R.id.assessment_icon_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Master difficult sounds", ((TextView) help.findViewById(R.id.help_skill_description)).getText().toString());
        help.findViewById(R.id.help_close_icon).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void triangleAssessmentTabShowsTheLatestTestsSkills() throws Exception {
        View page = assessmentPage(true, R.id.rc_triangle);
        assertEquals("72%", text(page, R.id.tvPercent));
        assertEquals("Sounds", text(page, R.id.assesment_ending_sound));
        assertEquals("82%", text(page, R.id.new_assessment_percentage));
        // The bar holds the same skill value, 0.82 × 100 = 82.
        assertEquals(82, ((ProgressBar) page.findViewById(R.id.horizontalProgressbar)).getProgress());
    }

    @Test
    public void findYourLevelTakesTheAssessmentToItsResults() throws Exception {
        // The permission and the RealTimeMicrophone install come before any screen asks for the
        // microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealTimeMicrophone.install();
        // A lesson played before: a sentence said with stress, and a listening answer.
        postLessonResults("l_sounds_th_1", "{\"native_score\":80,\"sentence_prominence_score_percentage\":90,"
                + "\"target_stress_score_percentage\":70},{\"score\":150,\"max_score\":200}");
        HomeScreenActivity home = openProgressPage();
        home.findViewById(R.id.find_your_level_now_button).performClick();
        // This must be the first intent started by the tap.
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(AssessmentIntroScreen.class.getName(), intro.getComponent().getClassName());

        AssessmentIntroScreen introScreen = Robolectric.buildActivity(AssessmentIntroScreen.class, intro).setup().get();
        // What the launcher started before the home screen.
        Intent earlier = shadowOf(home).getNextStartedActivity();
        // Drains the remaining recorded intents, so the next one read through the intro screen is
        // the game's.
        while (earlier != null) {
            earlier = shadowOf(home).getNextStartedActivity();
        }
        introScreen.findViewById(R.id.start_button).performClick();
        Intent game = OpenScreen.nextStarted(introScreen, 200);
        assertEquals(AssessmentGameScreen.class.getName(), game.getComponent().getClassName());

        AssessmentGameScreen screen = Robolectric.buildActivity(AssessmentGameScreen.class, game).setup().get();
        TextView progress = screen.findViewById(R.id.tv_assessment_progress);
        TextView sentence = screen.findViewById(R.id.tv_assessment_sentence);
        assertEquals("I would like a cup of coffee.", sentence.getText().toString());
        // Three sentences make up the assessment.
        assertEquals("1/3", progress.getText().toString());
        // Stopped with nothing said: the game says it could not decode it and keeps the sentence.
        RealTimeMicrophone.stopSpeaking();
        answer(screen, 0);
        assertEquals(screen.getString(R.string.sentence_not_decoded_error), ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", progress.getText().toString());
        assertEquals("I would like a cup of coffee.", sentence.getText().toString());
        // Stopped after 0.1 s: scored from the audio packet the app sends after the stop, silence past the first 0.1 s
        // (about a quarter of the words' worth).
        answer(screen, 100);
        // A scored answer moves the counter on to the next sentence.
        assertEquals("2/3", progress.getText().toString());
        answer(screen, 2500);
        assertEquals("3/3", progress.getText().toString());
        // The third answer ends the game, which starts the results screen.
        answer(screen, 2500);

        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(AssessmentGameResultsScreen.class.getName(), results.getComponent().getClassName());
        AssessmentGameResultsScreen resultsScreen = Robolectric.buildActivity(AssessmentGameResultsScreen.class, results).setup().get();
        // The brief answer and two full ones.
        View shown = resultsScreen.findViewById(android.R.id.content);
        assertEquals("75", text(shown, R.id.tv_assessment_score));
        assertEquals("Intermediate", text(shown, R.id.tv_assessment_level));
        // The stress, listening and eps scores stay those of the lesson played.
        GlobalScoreModel global = ((Preference) GlobalContext.get(GlobalContext.PREFS)).getGlobalScoreHolder();
        assertEquals(80f, global.getEps(), 0.01f);
        assertEquals(90f, global.getSis(), 0.01f);
        assertEquals(70f, global.getWss(), 0.01f);
        // The listening score 75 is the lesson's 150 out of 200, and eps, sis and wss are its
        // native 80, prominence 90 and stress 70.
        assertEquals(75f, global.getLis(), 0.01f);

        resultsScreen.findViewById(R.id.btn_continue).performClick();
        home.findViewById(R.id.assessment_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sentences' sounds scored in their content skills, each listed with its value.
        View page = page(home, R.id.detailed_report);
        // The tab now shows this assessment's 75 instead of asking the user to find a level.
        assertEquals("75%", text(page, R.id.tvPercent));
        ViewGroup rows = page.findViewById(R.id.detail_test_score);
        List<String> skills = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            skills.add(text(rows.getChildAt(i), R.id.assesment_ending_sound));
        }
        assertEquals(Arrays.asList("Sounds: 100%", "Travel: 47%"), skills);
        // The page's Detailed report follows the rows (each row holds a hidden view of its id).
        ((ViewGroup) rows.getParent()).getChildAt(((ViewGroup) rows.getParent()).indexOfChild(rows) + 1).performClick();
        AssessmentDetailedReportScreen report = Robolectric.buildActivity(AssessmentDetailedReportScreen.class,
                OpenScreen.nextStarted(home, AssessmentDetailedReportScreen.class)).setup().get();
        ViewGroup reportRows = report.findViewById(R.id.ll_skill_scores);
        List<String> reported = new ArrayList<>();
        for (int i = 0; i < reportRows.getChildCount(); i++) {
            reported.add(((TextView) reportRows.getChildAt(i)).getText().toString());
        }
        // The detailed report lists the same skill strings in the same order as the tab's rows.
        assertEquals(skills, reported);
        home.findViewById(R.id.progress_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After an assessment the find-your-level button is gone from the view tree, so
        // findViewById returns null, not a hidden view.
        assertNull(home.findViewById(R.id.find_your_level_now_button));
    }

    /** Records an answer of the given length and waits for its score. */
    private static void answer(AssessmentGameScreen screen, long millis) throws InterruptedException {
        View record = screen.findViewById(R.id.record_button);
        // The first click starts recording and the second stops it; calling stopSpeaking before
        // the second click leaves only silence after the given millis, and 0 means nothing is
        // said.
        record.performClick();
        RealTimeMicrophone.waitFor(millis);
        RealTimeMicrophone.stopSpeaking();
        record.performClick();
        // The wait after the stop leaves time for the score to arrive before the caller checks the
        // counter.
        RealTimeMicrophone.waitFor(2500);
    }

    @Test
    public void pentagonProgressShowsTodaysLessonGoal() throws Exception {
        playLesson("l_sounds_th_1", 72f);
        // The pentagon flag on and the triangle flag off select the pentagon progress variant,
        // which holds the learning plan.
        HomeScreenActivity home = openProgressPage(true, false);

        View goal = home.findViewById(R.id.learning_plan_layout);
        assertEquals(View.VISIBLE, goal.getVisibility());
        assertEquals("Today's goal", text(goal, R.id.todays_goal_title));
        // The lesson was scored on the server only; today's count waits for the statistics sync.
        assertEquals("0/5", text(goal, R.id.lesson_finished_count));
        // The count's unit label reads "Lesson" alongside the 0/5 goal.
        assertEquals("Lesson", text(goal, R.id.lesson_text));
    }
}
