/*
 * Builds KaraokeResultScreen from an Intent carrying a progress of 72, the song JSON, media path
 * and URL, after AppInitializer has run on the uncreated activity. It checks the score text, the
 * level named for 72, and the four separators on the score bar. A tap on retry must start
 * KaraokeGameScreen with the same song JSON, media path and id, and finish the result screen.
 */
package us.brinonex.elsa.screens.game.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;

/**
 * The karaoke score screen shows the song's score with its level, and retry plays the same song
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class KaraokeResultScreenTest {
    /**
     * A song with no sing-along lines and no exercises; its exact string must come back on the
     * retry Intent.
     */
    private static final String SONG = "{\"id\":\"song1\",\"singalong\":[],\"exercises\":[]}";

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void showsTheScoreAndRetriesTheSong() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaraokeResultScreen.class);
        intent.putExtra("karaoke.progress", 72);
        intent.putExtra("karaoke.id", "song1");
        intent.putExtra("karaoke.json.key", SONG);
        intent.putExtra("karaoke.media.path", "/karaoke/song1/song1.wav");
        intent.putExtra("karaoke.media.url", "http://localhost/media/song1.wav");
        ActivityController<KaraokeResultScreen> controller = Robolectric.buildActivity(KaraokeResultScreen.class, intent);
        // AppInitializer runs on the created-but-not-started activity, before setup() drives
        // onCreate.
        AppInitializer.initialize(controller.get());
        KaraokeResultScreen screen = controller.setup().get();

        // The same 72 is shown bare in the ring and with "%" in the share text.
        assertEquals("72", ((TextView) screen.findViewById(R.id.tv_progress_value)).getText().toString());
        assertEquals("72%", ((TextView) screen.findViewById(R.id.tv_share_progress)).getText().toString());
        // A progress of 72 is expected to fall in the intermediate band.
        assertEquals(screen.getString(R.string.level_intermediate),
                ((TextView) screen.findViewById(R.id.tv_proficiency_level)).getText().toString());
        // Five level bands are marked off by four separators on the score bar.
        assertEquals(4, ((LinearLayout) screen.findViewById(R.id.ll_black_separate)).getChildCount());

        // The retry Intent is read from Robolectric's record of started activities, and the screen
        // must finish itself so retry does not stack a second result screen.
        screen.findViewById(R.id.tv_retry).performClick();
        Intent retry = shadowOf(screen).getNextStartedActivity();
        assertEquals(KaraokeGameScreen.class.getName(), retry.getComponent().getClassName());
        assertEquals(SONG, retry.getStringExtra("karaoke.json.key"));
        assertEquals("/karaoke/song1/song1.wav", retry.getStringExtra("karaoke.media.path"));
        assertEquals("song1", retry.getStringExtra("karaoke.id"));
        assertTrue(screen.isFinishing());
    }
}
