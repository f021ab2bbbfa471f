package com.syvinor.shake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.shake.BuildConfig;
import com.syvinor.shake.R;
import com.syvinor.shake.Shake;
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

import java.util.ArrayList;
import java.util.List;

import stubs.shake.ShakeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeActivityTest {

    private static final String API_KEY = "test-api-key";

    private ShakeServer server;
    private Application app;
    private ActivityController<ShakeActivity> controller;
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
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (host != null) {
            host.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void ticketSentFromShakeActivityReachesServerWithTitleTagAndScreenshot() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Shake.start(app, API_KEY);
        host = Robolectric.buildActivity(Activity.class).setup();

        Shake.show();
        Intent opened = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (opened == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(host.get()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(opened);
        assertEquals(ShakeActivity.class.getName(), opened.getComponent().getClassName());

        controller = Robolectric.buildActivity(ShakeActivity.class, opened).setup();
        ShakeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView form = activity.findViewById(R.id.shake_sdk_recycler_ui);
        List<EditText> inputs = findAll(form, EditText.class);
        assertEquals(1, inputs.size());
        inputs.get(0).setText("Audio stops in lesson 3");
        shadowOf(Looper.getMainLooper()).idle();
        View send = activity.findViewById(R.id.shake_sdk_submit_button);
        assertTrue(send.isEnabled());
        send.performClick();
        assertTrue(activity.isFinishing());

        deadline = System.currentTimeMillis() + 10000;
        while (server.getTickets().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, server.getTickets().size());
        ShakeServer.Ticket ticket = server.getTickets().get(0);
        assertEquals("Audio stops in lesson 3", ticket.title);
        assertEquals("bug", ticket.report.getJSONArray("tags").getString(0));
        ShakeServer.StoredFile screenshot = server.getFileByUrl(ticket.report.getString("screenshot_url"));
        assertNotNull(screenshot);
        assertTrue(screenshot.content.length > 0);
    }

    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
