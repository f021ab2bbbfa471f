/*
 * Tests for the dictionary screen run against a local speech server that is started before each
 * test and stopped after it. The search test registers the downloaded voice file with
 * Robolectric's MediaPlayer shadow, types a word, presses check and waits for the practice
 * screen's intent. It then checks the intent's word, the search history and the practice screen
 * built from that intent. The empty test shows that blank input keeps the check button hidden and
 * starts no screen.
 */
package us.brinonex.elsa.screens.ask.elsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import stubs.servers.SpeechServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;

/**
 * The dictionary: a typed word is turned into ELSA's voice by the speech server and opens the
 * practice screen for that word; an empty search never reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AskElsaActivityTest {
    private SpeechServer speechServer;

    @Before
    public void setUp() throws Exception {
        speechServer = new SpeechServer();
        // Started on the URL the build points the app at, so the screen's requests reach this
        // stub.
        speechServer.start(BuildConfig.SPEECH_SERVER_URL);
    }

    @After
    public void tearDown() throws Exception {
        speechServer.stop();
        // Cleared so the next test's AppInitializer starts from fresh global state.
        GlobalContext.onExit();
    }

    @Test
    public void typedWordOpensItsPracticeScreen() throws Exception {
        AskElsaActivity screen = startAskElsa();
        // The downloaded voice is checked with MediaPlayer before the practice screen opens.
        File searchAudio = new File(AppDirectoryPath.USER_SEARCH_DIRECTORY, AppDirectoryPath.USER_SEARCH_MP3_FILE);
        // MediaInfo(1000, 0) gives the file a 1000 ms duration and no preparation delay; without
        // registered info Robolectric's MediaPlayer shadow does not know what to do with the
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(searchAudio)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        EditText input = screen.findViewById(R.id.input_text);
        input.performClick();
        input.setText("hello");
        View check = screen.findViewById(R.id.check_button);
        // Non-blank text shows the check button; the empty test shows it stays hidden for blank
        // text.
        assertEquals(View.VISIBLE, check.getVisibility());

        check.performClick();
        Intent next = waitForNextScreen(screen);

        assertNotNull("the search never reached the practice screen", next);
        assertEquals(UserSearchWordScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("hello", next.getStringExtra("search.word.key"));
        // The word is also kept in the app-wide search history held in GlobalContext.
        assertTrue(GlobalContext.get(GlobalContext.SEARCH_HISTORY).getWords().contains("hello"));

        // The practice screen is built from the very intent the dictionary started, so its shown
        // word comes from that intent's extra.
        UserSearchWordScreen practice = Robolectric.buildActivity(UserSearchWordScreen.class, next).setup().get();
        assertEquals("hello", ((TextView) practice.findViewById(R.id.game_content_view)).getText().toString());
    }

    @Test
    public void emptySearchIsRefused() {
        AskElsaActivity screen = startAskElsa();
        EditText input = screen.findViewById(R.id.input_text);
        View check = screen.findViewById(R.id.check_button);
        assertEquals(View.INVISIBLE, check.getVisibility());

        input.performClick();
        // Whitespace-only text counts as empty, so the button stays hidden and no request is made.
        input.setText("   ");

        assertEquals(View.INVISIBLE, check.getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static AskElsaActivity startAskElsa() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskElsaActivity.class);
        ActivityController<AskElsaActivity> controller = Robolectric.buildActivity(AskElsaActivity.class, intent);
        // AppInitializer runs on the activity before setup, as OpenScreen.build does.
        AppInitializer.initialize(controller.get());
        return controller.setup().get();
    }

    /**
     * The job request, the URL polls and the download run on OkHttp threads and come back through
     * the main looper, with the screen's own delays between them.
     */
    private static Intent waitForNextScreen(AskElsaActivity screen) throws InterruptedException {
        // Up to 100 turns: each sleeps 50 ms of real time so the network threads progress, then
        // moves the main looper's clock on 100 ms so delayed posts run; in all about 5 s of real
        // time and 10 s of looper time before null is returned.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
