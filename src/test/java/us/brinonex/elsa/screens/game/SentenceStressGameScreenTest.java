package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
 * The first sentence of the business level: the reference plays, the answer is recorded and scored
 * by the speech server, and the game shows the points it computed.
 */
@RunWith(RobolectricTestRunner.class)
public class SentenceStressGameScreenTest {
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true);

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void recordedSentenceIsScored() throws Exception {
        // As the level intro starts it.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SentenceStressGameScreen.class);
        intent.putExtra("level.category.key", "business");
        intent.putExtra("level.id.key", 1);
        ActivityController<SentenceStressGameScreen> controller =
                Robolectric.buildActivity(SentenceStressGameScreen.class, intent).setup();
        SentenceStressGameScreen screen = controller.get();
        TextView sentence = screen.findViewById(R.id.game_content_view);
        TextView total = screen.findViewById(R.id.total_score_view);
        View record = screen.findViewById(R.id.record_button);
        View skip = screen.findViewById(R.id.skip_button);

        assertEquals("I have a meeting at ten.", sentence.getText().toString());
        // The reference plays, then recording starts by itself.
        for (int i = 0; i < 200 && !screen.levelCompletionChecker.isRecording(); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertTrue(screen.levelCompletionChecker.isRecording());
        RealTimeMicrophone.waitFor(2500);
        record.performClick();
        for (int i = 0; i < 500 && (screen.levelCompletionChecker.isRecording() || screen.levelCompletionChecker.isProcessing()); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        RealTimeMicrophone.waitFor(1000);

        // Said well: the sentence's full points, the user is told to move on and may skip.
        assertEquals("100", total.getText().toString());
        assertEquals("Hey you are already green, you can move on now!",
                ((TextView) screen.findViewById(R.id.hints_view)).getText().toString());
        assertTrue(skip.isEnabled());
        skip.performClick();
        assertEquals("Please send me the report.", sentence.getText().toString());
        controller.pause().stop().destroy();
    }
}
