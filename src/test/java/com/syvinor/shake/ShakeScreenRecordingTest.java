package com.syvinor.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syvinor.shake.internal.ShakeGlobals;
import com.syvinor.shake.ui.permissions.RequestPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.shake.ShakeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeScreenRecordingTest {

    private static final String API_KEY = "test-api-key";

    private ShakeServer server;
    private Application app;
    private ActivityController<Activity> host;

    @Before
    public void setUp() throws Exception {
        server = new ShakeServer(BuildConfig.SHAKE_API_URL, API_KEY);
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        ShakeGlobals.setRecording(false);
        Shake.getReportConfiguration().setAutoVideoRecording(false);
        server.stop();
    }

    @Test
    public void autoRecordingAsksForScreenCaptureOnceTheHostIsDrawn() {
        ShakeGlobals.setRecording(true);
        Shake.getReportConfiguration().setAutoVideoRecording(true);
        Shake.start(app, API_KEY);
        host = Robolectric.buildActivity(Activity.class).setup();
        // Robolectric draws no frames; the window's draw pass is dispatched as a device would.
        host.get().getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idle();

        Intent asked = shadowOf(app).getNextStartedActivity();
        assertNotNull(asked);
        assertEquals(RequestPermissionActivity.class.getName(), asked.getComponent().getClassName());
    }
}
