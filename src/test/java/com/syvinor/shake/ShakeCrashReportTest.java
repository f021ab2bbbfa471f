/*
 * Checks the SDK's crash capture. A crash handed to the default uncaught-exception handler after
 * Shake.start is stored, and nothing is sent at once. The next activity launch shows a crash
 * dialog: cancelling it sends the crash as a ticket, and its button opens the report screen
 * instead. Each test installs its own default handler before starting the SDK, and the ShakeHost
 * rule puts the original back afterwards.
 */
package com.syvinor.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.ShakeGlobals;
import com.syvinor.shake.ui.ShakeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.shake.ShakeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeCrashReportTest {

    @Rule
    public final ShakeHost shake = new ShakeHost();

    @Test
    public void crashIsSentAsCrashReportWhenTheAppStartsAgain() throws Exception {
        // A sticky battery broadcast at 80 of 100, so a battery state can be read from it when the
        // crash report is built.
        shake.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before Shake.start, so this is the handler the SDK finds. passedOn receiving
        // the crash exactly once shows the SDK's handler passes the crash on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();

        IllegalStateException crash = new IllegalStateException("Lesson list lost its adapter");
        // The handler is called directly on the test thread instead of an exception being thrown,
        // so the test keeps running after the "crash".
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, passedOn.size());
        // Nothing reaches the server at crash time; the crash waits for the next launch.
        assertTrue(shake.server.getTickets().isEmpty());

        // A new activity stands for the app starting again. Setting it up is what brings up the
        // crash dialog read below.
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        Dialog crashDialog = ShadowDialog.getLatestDialog();
        assertNotNull(crashDialog);
        // Cancelling the dialog, not pressing its button, is what sends the crash as a ticket.
        crashDialog.cancel();

        ShakeHost.waitUntil(() -> !shake.server.getTickets().isEmpty());
        next.pause().stop().destroy();
        assertEquals(1, shake.server.getTickets().size());
        ShakeServer.Ticket ticket = shake.server.getTickets().get(0);
        assertEquals("crash", ticket.type);
        assertEquals("fatal", ticket.report.getString("report_type"));
        // The first thread in the report is the crashed one, and its stack trace carries the
        // exception's message.
        JSONObject crashed = ticket.report.getJSONArray("threads").getJSONObject(0);
        assertTrue(crashed.getBoolean("crashed"));
        assertTrue(crashed.getString("stack_trace").contains("Lesson list lost its adapter"));
        assertNotNull(shake.server.getFileByUrl(ticket.report.getString("screenshot_url")));
    }

    @Test
    public void addDetailsOpensTheReportScreenWithTheCrash() throws Exception {
        // A handler that does nothing, since this test does not check what is passed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Audio engine stopped"));

        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        Dialog crashDialog = ShadowDialog.getLatestDialog();
        // The dialog's button opens the report screen instead of sending. The screen extra, 1, is
        // the same one a device shake starts with, and no ticket is sent.
        crashDialog.findViewById(R.id.shake_sdk_dialog_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(next.get()).getNextStartedActivity();
        next.pause().stop().destroy();
        assertEquals(ShakeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("shakeScreen", 0));
        assertEquals("fatal", ServiceLocator.getInvocationData().getShakeReport().getReportType());
        assertTrue(shake.server.getTickets().isEmpty());
    }

    @Test
    public void crashIsNotKeptWhenReportingIsOff() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        Shake.start(shake.app, ShakeHost.API_KEY);
        // Reporting is switched off after start but before the crash, then turned on again before
        // the next launch. The missing dialog therefore comes from the crash not being stored, not
        // from reporting being off at launch.
        ShakeGlobals.setReportingEnabled(false);
        shake.openHost();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Not kept"));
        ShakeGlobals.setReportingEnabled(true);
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        Dialog after = ShadowDialog.getLatestDialog();
        next.pause().stop().destroy();

        assertEquals(1, passedOn.size());
        // The same dialog object before and after the launch means no new dialog was shown. The
        // crash was still passed on once.
        assertTrue(after == before);
    }
}
