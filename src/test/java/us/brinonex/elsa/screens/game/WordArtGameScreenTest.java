package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import us.brinonex.elsa.R;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;

/**
 * The first sentence of the travel pronunciation level: the reference plays, the answer is recorded
 * and scored by the speech server, and the game shows the points of its "th" sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class WordArtGameScreenTest {
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true);

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void recordedSentenceIsScored() throws Exception {
        // As the level intro starts it.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WordArtGameScreen.class);
        intent.putExtra("level.category.key", "travel");
        intent.putExtra("level.id.key", 1);
        ActivityController<WordArtGameScreen> controller =
                Robolectric.buildActivity(WordArtGameScreen.class, intent).setup();
        WordArtGameScreen screen = controller.get();
        TextView total = screen.findViewById(R.id.total_score_view);
        assertEquals("0", total.getText().toString());

        for (int i = 0; i < 200 && !screen.levelCompletionChecker.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertTrue(screen.levelCompletionChecker.isRecording());
        RealTimeMicrophone.waitFor(2500);
        screen.findViewById(R.id.record_button).performClick();
        for (int i = 0; i < 500 && (screen.levelCompletionChecker.isRecording() || screen.levelCompletionChecker.isProcessing()); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        RealTimeMicrophone.waitFor(1000);

        // Both "th" sounds said well: 10 points each.
        assertEquals("20", total.getText().toString());
        controller.pause().stop().destroy();
    }
}
