package com.syvinor.shake.ui;

import static com.syvinor.shake.ShakeHost.texts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.shake.BuildConfig;
import com.syvinor.shake.R;
import com.syvinor.shake.Shake;
import com.syvinor.shake.ShakeHost;
import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.UserRepository;
import com.syvinor.shake.internal.domain.models.CustomField;
import com.syvinor.shake.internal.domain.models.ShakeReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    @Rule
    public final ShakeHost shake = new ShakeHost();

    private ShakeChatSocket socket;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        socket = new ShakeChatSocket(BuildConfig.SHAKE_SOCKET_URL, ShakeHost.API_KEY);
        socket.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        socket.stop();
    }

    @Test
    public void messagePushedThroughTheChatSocketShowsInTheOpenChat() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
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
        ShakeServer.Ticket ticket = shake.server.getTickets().get(0);
        socket.ticketChatAdded(ticket, shake.server.reply(ticket.id, "We are looking into it."));

        NotificationManager notifications = (NotificationManager) shake.app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        controllers.add(Robolectric.buildActivity(ChatLauncherActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup());
        Intent opened = shake.nextStartedActivity();
        assertNotNull(opened);
        ActivityController<ShakeActivity> chatScreen = Robolectric.buildActivity(ShakeActivity.class, opened).setup();
        controllers.add(chatScreen);
        RecyclerView chat = chatScreen.get().findViewById(R.id.shake_sdk_recycler_ui);
        waitUntil(() -> texts(chat).contains("We are looking into it."));

        socket.ticketChatAdded(ticket, shake.server.reply(ticket.id, "Your streak is restored."));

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
}
