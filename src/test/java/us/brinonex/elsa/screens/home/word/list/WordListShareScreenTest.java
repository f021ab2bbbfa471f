/*
 * Starts the share screen from intent extras that carry the title, button text, result percent and
 * finished count, and checks that each one is shown. With "word.list.share.facebook.only" set, a
 * tap on share is expected to show the install message as a toast and start no activity, because
 * the required app is absent from the test device. A tap on close then finishes the screen.
 * APP_CONTEXT is bound before the screen starts, and tearDown clears it.
 */
package us.brinonex.elsa.screens.home.word.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;

@RunWith(RobolectricTestRunner.class)
public class WordListShareScreenTest {

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void showsTheResultAndAsksForTheFacebookAppWhenItIsMissing() {
        Context app = ApplicationProvider.getApplicationContext();
        GlobalContext.bind(GlobalContext.APP_CONTEXT, app);
        Intent intent = new Intent(app, WordListShareScreen.class)
                .putExtra("word.list.share.title", "Travel words")
                .putExtra("word.list.share.button.text", "Share on Facebook")
                .putExtra("word.list.share.facebook.only", true)
                .putExtra("eps", "87%")
                .putExtra("word.list.share.finished.count", "12 words");
        WordListShareScreen screen = Robolectric.buildActivity(WordListShareScreen.class, intent).setup().get();

        assertEquals("Travel words", ((TextView) screen.findViewById(R.id.tv_share_title)).getText().toString());
        assertEquals("87%", ((TextView) screen.findViewById(R.id.tv_eps_percent)).getText().toString());
        assertEquals("12 words", ((TextView) screen.findViewById(R.id.tv_completed_count)).getText().toString());
        Button share = screen.findViewById(R.id.btn_share);
        assertEquals("Share on Facebook", share.getText().toString());

        // The assertions expect no started activity after this click, only the toast.
        share.performClick();

        assertEquals(screen.getString(R.string.fb_install_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Closing is checked after sharing, so a refused share must leave the screen open and
        // working.
        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
