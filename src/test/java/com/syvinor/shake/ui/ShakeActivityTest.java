package com.syvinor.shake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.shake.BuildConfig;
import com.syvinor.shake.R;
import com.syvinor.shake.Shake;
import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.ShakeGlobals;
import com.syvinor.shake.internal.UserRepository;
import com.syvinor.shake.internal.domain.models.CustomField;
import com.syvinor.shake.internal.domain.models.ShakeReport;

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
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stubs.shake.ShakeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeActivityTest {

    private static final String API_KEY = "test-api-key";

    private ShakeServer server;
    private Thread.UncaughtExceptionHandler crashHandler;
    private Application app;
    private ActivityController<ShakeActivity> controller;
    private ActivityController<Activity> host;
    private ActivityController<ChatLauncherActivity> launcher;

    @Before
    public void setUp() throws Exception {
        server = new ShakeServer(BuildConfig.SHAKE_API_URL, API_KEY);
        server.start();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        ShakeGlobals.setApiKeyInvalid(false);
        ShakeGlobals.setAppArchived(false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (launcher != null) {
            launcher.pause().stop().destroy();
        }
        if (host != null) {
            host.pause().stop().destroy();
        }
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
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

    @Test
    public void emptiedTitleIsFlaggedAndSendIsDisabled() throws Exception {
        ShakeActivity activity = openReportScreen();

        RecyclerView form = activity.findViewById(R.id.shake_sdk_recycler_ui);
        EditText title = findAll(form, EditText.class).get(0);
        View send = activity.findViewById(R.id.shake_sdk_submit_button);
        title.setText("Audio stops");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());

        title = findAll(form, EditText.class).get(0);
        title.setText("   ");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(send.isEnabled());
        assertEquals(0.3f, send.getAlpha(), 0.001f);
        View requiredDot = form.findViewById(R.id.shake_sdk_input_required_dot);
        assertEquals(View.VISIBLE, requiredDot.getVisibility());
    }

    @Test
    public void replyFetchedByTicketsSyncShowsInChatOpenedFromItsNotification() throws Exception {
        Shake.start(app, API_KEY);
        host = Robolectric.buildActivity(Activity.class).setup();
        UserRepository users = ServiceLocator.getUserRepository();
        runBlocking(continuation -> users.createUser("learner-7", continuation));
        runBlocking(continuation -> users.registerUser(continuation));
        String userId = users.getUser().getUserId();

        ShakeReport report = new ShakeReport();
        report.setReportType("manual");
        report.setUserId(userId);
        report.setCustomFields(Arrays.asList(new CustomField("title", "Title", "Cannot log in")));
        assertTrue(ServiceLocator.getTicketRepository().sendReport(report).execute().isSuccessful());
        server.reply(server.getTickets().get(0).id, "Please update the app and try again.");

        ServiceLocator.getFetchTicketsUseCase().execute(Unit.INSTANCE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);

        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        launcher = Robolectric.buildActivity(ChatLauncherActivity.class, tapped).setup();
        Intent opened = waitForStartedActivity();
        assertNotNull(opened);
        controller = Robolectric.buildActivity(ShakeActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView chat = controller.get().findViewById(R.id.shake_sdk_recycler_ui);
        deadline = System.currentTimeMillis() + 5000;
        while (texts(chat).isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(texts(chat).contains("Please update the app and try again."));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void homeListsTheSyncedTicketAndItsRowOpensTheChat() throws Exception {
        Shake.start(app, API_KEY);
        host = Robolectric.buildActivity(Activity.class).setup();
        UserRepository users = ServiceLocator.getUserRepository();
        runBlocking(continuation -> users.createUser("learner-8", continuation));
        runBlocking(continuation -> users.registerUser(continuation));

        ShakeReport report = new ShakeReport();
        report.setReportType("manual");
        report.setUserId(users.getUser().getUserId());
        report.setCustomFields(Arrays.asList(new CustomField("title", "Title", "Lesson list is empty")));
        assertTrue(ServiceLocator.getTicketRepository().sendReport(report).execute().isSuccessful());
        server.reply(server.getTickets().get(0).id, "Pull down to refresh the list.");
        ServiceLocator.getFetchTicketsUseCase().execute(Unit.INSTANCE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        ServiceLocator.getShakeReportOpener().resetReportState();
        Intent opened = waitForStartedActivity();
        assertNotNull(opened);
        controller = Robolectric.buildActivity(ShakeActivity.class, opened).setup();
        RecyclerView home = controller.get().findViewById(R.id.shake_sdk_recycler_ui);
        deadline = System.currentTimeMillis() + 5000;
        while (!texts(home).contains("Lesson list is empty") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(texts(home).contains(app.getString(R.string.shake_sdk_home_panel_submit_ticket)));
        assertTrue(texts(home).contains("Lesson list is empty"));

        home.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chat = controller.get().findViewById(R.id.shake_sdk_recycler_ui);
        deadline = System.currentTimeMillis() + 5000;
        while (!texts(chat).contains("Pull down to refresh the list.") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            chat = controller.get().findViewById(R.id.shake_sdk_recycler_ui);
        }
        assertTrue(texts(chat).contains("Pull down to refresh the list."));
    }

    @Test
    public void newChatMessageFromHomeReachesServerAsAChatTicket() throws Exception {
        Shake.start(app, API_KEY);
        host = Robolectric.buildActivity(Activity.class).setup();
        UserRepository users = ServiceLocator.getUserRepository();
        runBlocking(continuation -> users.createUser("learner-9", continuation));
        runBlocking(continuation -> users.registerUser(continuation));

        ServiceLocator.getShakeReportOpener().resetReportState();
        Intent opened = waitForStartedActivity();
        assertNotNull(opened);
        controller = Robolectric.buildActivity(ShakeActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShakeActivity activity = controller.get();
        String newChat = app.getString(R.string.shake_sdk_new_chat_title);
        TextView newChatButton = null;
        for (TextView view : findAll(activity.findViewById(R.id.shake_sdk_recycler_ui), TextView.class)) {
            if (newChat.equals(view.getText().toString())) {
                newChatButton = view;
            }
        }
        assertNotNull(newChatButton);
        ((View) newChatButton.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = activity.findViewById(R.id.shake_sdk_new_chat_input);
        input.setText("How do I reset my streak?");
        activity.findViewById(R.id.shake_sdk_new_chat_send).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (server.getTickets().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, server.getTickets().size());
        ShakeServer.Ticket ticket = server.getTickets().get(0);
        assertEquals("How do I reset my streak?", ticket.title);
        assertEquals("chat", ticket.report.getJSONArray("tags").getString(0));
    }

    private ShakeActivity openReportScreen() throws Exception {
        Shake.start(app, API_KEY);
        host = Robolectric.buildActivity(Activity.class).setup();
        Shake.show();
        Intent opened = waitForStartedActivity();
        assertNotNull(opened);
        controller = Robolectric.buildActivity(ShakeActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        Intent opened = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (opened == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        return opened;
    }

    private static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        for (TextView view : findAll(root, TextView.class)) {
            found.add(view.getText().toString());
        }
        return found;
    }

    private interface SuspendCall<T> {
        Object invoke(kotlin.coroutines.Continuation<? super T> continuation);
    }

    @SuppressWarnings("unchecked")
    private static <T> T runBlocking(SuspendCall<T> call) throws InterruptedException {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> call.invoke((kotlin.coroutines.Continuation<? super T>) continuation));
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
