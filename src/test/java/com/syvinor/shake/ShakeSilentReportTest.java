/*
 * Covers Shake.silentReport. With reporting on, the description becomes the ticket's title on the
 * test ticket server and a screenshot is stored with it. With reporting off, nothing reaches the
 * server.
 */
package com.syvinor.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.syvinor.shake.internal.ShakeGlobals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.shake.ShakeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeSilentReportTest {

    @Rule
    public final ShakeHost shake = new ShakeHost();

    @Test
    public void silentReportReachesServerWithDescriptionAndScreenshot() throws Exception {
        // A sticky battery broadcast at 80 of 100, so a battery state can be read from it when the
        // report is built.
        shake.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();

        // Sending finishes after this call returns, hence the wait for the ticket below.
        Shake.silentReport("Audio cut off in lesson 5", null, new ShakeReportConfiguration());

        ShakeHost.waitUntil(() -> !shake.server.getTickets().isEmpty());
        assertEquals(1, shake.server.getTickets().size());
        ShakeServer.Ticket ticket = shake.server.getTickets().get(0);
        assertEquals("Audio cut off in lesson 5", ticket.title);
        assertNotNull(shake.server.getFileByUrl(ticket.report.getString("screenshot_url")));
    }

    @Test
    public void silentReportIsNotSentWhenReportingIsOff() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        ShakeGlobals.setReportingEnabled(false);

        Shake.silentReport("Not sent", null, new ShakeReportConfiguration());

        // When nothing should arrive there is no event to wait for, so a fixed 500 ms and one
        // looper run give a send the chance to happen before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shake.server.getTickets().isEmpty());
    }
}
