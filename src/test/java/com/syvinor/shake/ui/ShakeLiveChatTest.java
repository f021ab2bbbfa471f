package com.syvinor.shake.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.shake.ShakeChatSocket;
import stubs.shake.ShakeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeLiveChatTest {

    private static final String API_KEY = "test-api-key";

    private ShakeServer server;
    private Thread.UncaughtExceptionHandler crashHandler;
    private ShakeChatSocket socket;
    private Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ShakeServer(BuildConfig.SHAKE_API_URL, API_KEY);
        server.start();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        socket = new ShakeChatSocket(BuildConfig.SHAKE_SOCKET_URL, API_KEY);
        socket.start();
        app = RuntimeEnvironment.getApplication();
        ShakeGlobals.setApiKeyInvalid(false);
        ShakeGlobals.setAppArchived(false);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        socket.stop();
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Test
    public void messagePushedThroughTheChatSocketShowsInTheOpenChat() throws Exception {
        Shake.start(app, API_KEY);
        controllers.add(Robolectric.buildActivity(Activity.class).setup());
        ServiceLocator.getUserUseCaseExecutor().registerUser("learner-12");
        UserRepository users = ServiceLocator.getUserRepository();
        waitUntil(() -> users.getUser() != null && users.getUser().getUserId() != null
                && socket.isConnected(users.getUser().getUserId()));
        String userId = users.getUser().getUserId();
        assertTrue(socket.isConnected(userId));

        ShakeReport report = new ShakeReport();
        report.setReportType("manual");
        report.setUserId(userId);
        report.setCustomFields(Arrays.asList(new CustomField("title", "Title", "Streak was reset")));
        assertTrue(ServiceLocator.getTicketRepository().sendReport(report).execute().isSuccessful());
        ShakeServer.Ticket ticket = server.getTickets().get(0);
        socket.ticketChatAdded(ticket, server.reply(ticket.id, "We are looking into it."));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        controllers.add(Robolectric.buildActivity(ChatLauncherActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup());
        Intent opened = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (opened == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(opened);
        ActivityController<ShakeActivity> chatScreen = Robolectric.buildActivity(ShakeActivity.class, opened).setup();
        controllers.add(chatScreen);
        RecyclerView chat = chatScreen.get().findViewById(R.id.shake_sdk_recycler_ui);
        waitUntil(() -> texts(chat).contains("We are looking into it."));

        socket.ticketChatAdded(ticket, server.reply(ticket.id, "Your streak is restored."));

        waitUntil(() -> texts(chatScreen.get().findViewById(R.id.shake_sdk_recycler_ui))
                .contains("Your streak is restored."));
        assertTrue(texts(chatScreen.get().findViewById(R.id.shake_sdk_recycler_ui))
                .contains("Your streak is restored."));
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        if (root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i)));
            }
        }
        return found;
    }
}
