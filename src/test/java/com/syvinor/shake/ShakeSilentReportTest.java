package com.syvinor.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.syvinor.shake.internal.ShakeGlobals;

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
public class ShakeSilentReportTest {

    private static final String API_KEY = "test-api-key";

    private ShakeServer server;
    private Application app;
    private ActivityController<Activity> host;

    @Before
    public void setUp() throws Exception {
        server = new ShakeServer(BuildConfig.SHAKE_API_URL, API_KEY);
        server.start();
        app = RuntimeEnvironment.getApplication();
        ShakeGlobals.setApiKeyInvalid(false);
        ShakeGlobals.setAppArchived(false);
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void silentReportReachesServerWithDescriptionAndScreenshot() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Shake.start(app, API_KEY);
        host = Robolectric.buildActivity(Activity.class).setup();

        Shake.silentReport("Audio cut off in lesson 5", null, new ShakeReportConfiguration());

        long deadline = System.currentTimeMillis() + 10000;
        while (server.getTickets().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, server.getTickets().size());
        ShakeServer.Ticket ticket = server.getTickets().get(0);
        assertEquals("Audio cut off in lesson 5", ticket.title);
        assertNotNull(server.getFileByUrl(ticket.report.getString("screenshot_url")));
    }

    @Test
    public void silentReportIsNotSentWhenReportingIsOff() throws Exception {
        Shake.start(app, API_KEY);
        ShakeGlobals.setReportingEnabled(false);

        Shake.silentReport("Not sent", null, new ShakeReportConfiguration());

        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.getTickets().isEmpty());
    }
}
