/*
 * Drives SummaryFlipCardRetryScreen under Robolectric against a two-exercise lesson held as JSON.
 * startRetry binds that lesson into GlobalContext, builds an intent with the module, lesson,
 * order, resource path and chosen exercise index, and runs AppInitializer on the activity before
 * it is created. It returns the controller, so each test picks how far through the lifecycle to go
 * and can change global state before setup. The scoring test starts local servers, installs a
 * microphone, mutes the volume and signs in between building and setup. It then records once and
 * reads the kept exercise back from the LearningEngine in GlobalContext.
 */
package us.brinonex.elsa.screens.game.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.settings.VolumeType;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * Retrying one exercise of the current lesson from its summary: the chosen exercise is shown; an
 * index the lesson does not have closes the screen with a message; a scored retry is kept in the word bank.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryFlipCardRetryScreenTest {
    /**
     * The lesson has exactly two exercises, "water" at index 0 and "coffee" at index 1. An index
     * of 2 or more names an exercise the lesson lacks.
     */
    private static final String LESSON = "{\"id\":\"4\",\"parent_module\":\"1\",\"title\":\"Words\","
            + "\"difficulty_level\":\"easy\",\"exercises\":["
            + "{\"id\":1,\"game_type\":\"pronunciation\",\"speaking_content\":{\"sentence\":\"water\",\"phonemes\":[]}},"
            + "{\"id\":2,\"game_type\":\"pronunciation\",\"speaking_content\":{\"sentence\":\"coffee\",\"phonemes\":[]}}]}";

    @After
    public void tearDown() {
        // Ends the GlobalContext session that startRetry and AppInitializer bound values into.
        GlobalContext.onExit();
    }

    @Test
    public void retryShowsTheChosenExercise() {
        // setup runs create, start and resume.
        SummaryFlipCardRetryScreen retry = startRetry(1).setup().get();

        assertFalse(retry.isFinishing());
        // Index 1 picks the second exercise, so the content view shows "coffee".
        assertEquals("coffee", ((TextView) retry.findViewById(R.id.content_view)).getText().toString());
    }

    @Test
    public void missingExerciseClosesTheRetry() {
        // A screen that finishes in onCreate is not resumed.
        SummaryFlipCardRetryScreen retry = startRetry(5).create().get();

        assertTrue(retry.isFinishing());
        // The closing message is the failed_to_retry string, shown as a toast.
        assertEquals(retry.getString(R.string.failed_to_retry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRetriedWordUpdatesItsWordBankScore() throws Exception {
        // The servers are stopped in the finally block, so a failed assertion does not leave them
        // running for later tests.
        LocalServers servers = new LocalServers();
        servers.start();
        try {
            // The permission is granted and the microphone installed before setup, so the record
            // button can start capturing.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            RealTimeMicrophone.install();
            ActivityController<SummaryFlipCardRetryScreen> controller = startRetry(1);
            // PREFS is read only after startRetry, since its AppInitializer call comes first.
            Preference prefs = GlobalContext.get(GlobalContext.PREFS);
            // Volume and sign-in are set before setup, so the screen is created already muted and
            // signed in.
            prefs.updatePhoneDefinedVolumeType(VolumeType.MUTE_VOLUME_TYPE);
            SignedInAnn.signIn(prefs);
            SummaryFlipCardRetryScreen retry = controller.setup().get();
            TextView total = retry.findViewById(R.id.total_score_view);
            View record = retry.findViewById(R.id.record_button);

            // Two clicks bracket about 2500 ms of recording: the first starts it, the second stops
            // it.
            record.performClick();
            RealTimeMicrophone.waitFor(2500);
            record.performClick();
            // Polls in 20 ms steps, up to 300 times (about 6 s), until the total score becomes
            // visible.
            for (int i = 0; i < 300 && total.getVisibility() != View.VISIBLE; i++) {
                RealTimeMicrophone.waitFor(20);
            }

            LearningEngine words = GlobalContext.get(GlobalContext.LEARNING_ENGINE);
            // Only the retried word is in the summary, as one LearnedExercise.
            assertEquals(1, words.getSummaryExercises().size());
            LearnedExercise coffee = words.getSummaryExercises().get(0);
            assertEquals("coffee", coffee.getExercise());
            // Any positive best score shows the scored retry was stored.
            assertTrue(coffee.getBestScore() > 0);
        } finally {
            servers.stop();
        }
    }

    /**
     * Builds the activity without creating it, so callers choose create() alone or the full
     * setup().
     */
    private static ActivityController<SummaryFlipCardRetryScreen> startRetry(int questionIndex) {
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, LESSON);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryFlipCardRetryScreen.class);
        intent.putExtra("module.id.key", "words_module");
        intent.putExtra("lesson.id.key", "4");
        intent.putExtra("order.id.key", 1);
        intent.putExtra("resource.path", "words_module/4");
        intent.putExtra("question.index.key", questionIndex);
        ActivityController<SummaryFlipCardRetryScreen> controller =
                Robolectric.buildActivity(SummaryFlipCardRetryScreen.class, intent);
        // AppInitializer gets the uncreated activity, so its initialisation is done before
        // onCreate runs.
        AppInitializer.initialize(controller.get());
        return controller;
    }
}
