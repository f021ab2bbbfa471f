/*
 * Checks that with recording and automatic video recording both on, the SDK asks for
 * screen-capture permission once the host window has been drawn. It does so by starting
 * RequestPermissionActivity.
 */
package com.syvinor.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syvinor.shake.internal.ShakeGlobals;
import com.syvinor.shake.ui.permissions.RequestPermissionActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeScreenRecordingTest {

    @Rule
    public final ShakeHost shake = new ShakeHost();

    @After
    public void tearDown() {
        // Both are global SDK settings, cleared so that later tests start without recording.
        ShakeGlobals.setRecording(false);
        Shake.getReportConfiguration().setAutoVideoRecording(false);
    }

    @Test
    public void autoRecordingAsksForScreenCaptureOnceTheHostIsDrawn() {
        ShakeGlobals.setRecording(true);
        Shake.getReportConfiguration().setAutoVideoRecording(true);
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
        // Robolectric draws no frames; the window's draw pass is dispatched as a device would.
        shake.host().getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idle();

        // The request is read from the application's started intents, which removes it as it is
        // read.
        Intent asked = shadowOf(shake.app).getNextStartedActivity();
        assertNotNull(asked);
        assertEquals(RequestPermissionActivity.class.getName(), asked.getComponent().getClassName());
    }
}
