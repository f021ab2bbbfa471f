/*
 * End-to-end tests of the SDK's ticket traffic against the test ticket server. They cover sending
 * a report with fields and an uploaded file, registering and unregistering users, and fetching
 * support's replies into chat. They also cover syncing when the app comes to the foreground,
 * replying from a notification, sending a report left on disk once the network returns, and
 * refusing calls after a wrong API key. Repository calls are made directly: Retrofit calls with
 * execute(), suspend calls through ShakeHost.runBlocking. The process lifecycle is moved by hand
 * to mimic foreground and background.
 */
package com.syvinor.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.syvinor.shake.ShakeHost.runBlocking;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.syvinor.shake.chat.ChatNotification;
import com.syvinor.shake.internal.ConnectivityReceiver;
import com.syvinor.shake.internal.ReportUploadManager;
import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.ShakeGlobals;
import com.syvinor.shake.internal.TicketRepository;
import com.syvinor.shake.internal.UserRepository;
import com.syvinor.shake.internal.domain.models.ChatMessage;
import com.syvinor.shake.internal.domain.models.CustomField;
import com.syvinor.shake.internal.domain.models.RemoteShakeFile;
import com.syvinor.shake.internal.domain.models.RemoteUrl;
import com.syvinor.shake.internal.domain.models.ShakeReport;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import kotlinx.coroutines.flow.FlowKt;
import retrofit2.Response;
import stubs.shake.ShakeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeTicketsTest {

    @Rule
    public final ShakeHost shake = new ShakeHost();

    @Test
    public void ticketReachesServerWithTitleEmailAndAttachment() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        TicketRepository tickets = ServiceLocator.getTicketRepository();

        File attachment = new File(shake.app.getCacheDir(), "steps.txt");
        Files.write(attachment.toPath(), "1. open lesson\n2. tap play".getBytes(StandardCharsets.UTF_8));
        // Uploaded first, so the report can refer to the file by the URL the server returned.
        Response<RemoteUrl> upload = tickets.uploadFile(attachment).execute();
        assertTrue(upload.isSuccessful());

        ShakeReport report = new ShakeReport();
        report.setReportType("manual");
        // The fields keep their list order in the request, which is why the email is read at index
        // 1 below.
        report.setCustomFields(Arrays.asList(
                new CustomField("title", "Title", "Audio stops in lesson 3"),
                new CustomField("email", "Email", "learner@example.com")));
        report.getRemoteFiles().add(new RemoteShakeFile(upload.body().getUrl()));
        assertTrue(tickets.sendReport(report).execute().isSuccessful());

        List<ShakeServer.Ticket> received = shake.server.getTickets();
        assertEquals(1, received.size());
        ShakeServer.Ticket ticket = received.get(0);
        assertEquals("Audio stops in lesson 3", ticket.title);
        // A report of type "manual" arrives as a ticket of type "feedback".
        assertEquals("feedback", ticket.type);
        JSONArray fields = ticket.report.getJSONArray("custom_fields");
        assertEquals("email", fields.getJSONObject(1).getString("type"));
        assertEquals("learner@example.com", fields.getJSONObject(1).getString("value"));
        String fileUrl = ticket.report.getJSONArray("files").getJSONObject(0).getString("url");
        ShakeServer.StoredFile file = shake.server.getFileByUrl(fileUrl);
        assertEquals("steps.txt", file.name);
        // The stored file keeps the local file's name and its exact bytes.
        assertEquals("1. open lesson\n2. tap play", new String(file.content, StandardCharsets.UTF_8));
    }

    @Test
    public void replyFetchedByTicketsSyncShowsInChat() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        TicketRepository tickets = ServiceLocator.getTicketRepository();
        // Registers learner-7, sends a ticket titled "Cannot log in" and has support reply,
        // leaving exactly one answered ticket for this user.
        String ticketId = shake.answeredTicket("learner-7", "Cannot log in", "Please update the app and try again.");
        String userId = ServiceLocator.getUserRepository().getUser().getUserId();
        assertTrue(shake.server.getUsers().containsKey(userId));

        // Here fetchTickets yields one notification, carrying the ticket's id, its title and
        // support's reply as the message.
        List<ChatNotification> notifications = runBlocking(continuation -> tickets.fetchTickets(userId, null, continuation));
        assertEquals(1, notifications.size());
        assertEquals(ticketId, notifications.get(0).getId());
        assertEquals("Cannot log in", notifications.get(0).getTitle());
        assertEquals("Please update the app and try again.", notifications.get(0).getMessage());

        // first() takes the chat channel's current list. The fetch above has put the reply there,
        // still unread.
        List<ChatMessage> chat = runBlocking(continuation -> FlowKt.first(tickets.getChatChannel(ticketId), continuation));
        assertEquals(1, chat.size());
        assertEquals("Please update the app and try again.", chat.get(0).getBody());
        assertFalse(chat.get(0).getRead());
    }

    @Test
    public void replyIsSyncedWhenTheAppComesToTheForeground() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        TicketRepository tickets = ServiceLocator.getTicketRepository();
        String ticketId = shake.answeredTicket("learner-8", "Lesson 4 will not load", "It loads again now.");

        // The process-wide lifecycle is a LifecycleRegistry, so the test can move the whole app to
        // started by hand.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        try {
            // The reply arrives after the start event, so the chat is read again every 50 ms for
            // up to 10 s until it appears.
            List<ChatMessage> chat = runBlocking(continuation -> FlowKt.first(tickets.getChatChannel(ticketId), continuation));
            long deadline = System.currentTimeMillis() + 10000;
            while (chat.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                chat = runBlocking(continuation -> FlowKt.first(tickets.getChatChannel(ticketId), continuation));
            }
            assertEquals(1, chat.size());
            assertEquals("It loads again now.", chat.get(0).getBody());
        } finally {
            // The process lifecycle is shared by every test, so it is stopped again even when an
            // assertion fails.
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Test
    public void inlineReplyToTheFirstOfTwoAnsweredTicketsReachesThatTicket() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        // Two tickets for the same user, each answered by support.
        String first = shake.answeredTicket("learner-10", "Audio is silent", "Turn the volume up.");
        shake.answeredTicket("learner-10", "Lesson 4 will not load", "It loads again now.");
        NotificationManager notifications = (NotificationManager) shake.app.getSystemService(Context.NOTIFICATION_SERVICE);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // The process is started and stopped at once; after that, one notification per answered
        // ticket is waited for.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        ShakeHost.waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);

        // Notifications are posted with the chat channel id as tag and the ticket id's hashCode as
        // id, so this picks the first ticket's notification.
        Notification.Action reply = shadowOf(notifications).getNotification(
                shake.app.getString(R.string.shake_sdk_chat_notifications_channel_id), first.hashCode()).actions[0];
        Intent typed = new Intent();
        Bundle text = new Bundle();
        // The typed text goes under the key the reply action reads and is sent through the
        // action's pending intent, as a user replying from the notification would.
        text.putString("key_text_reply", "It is still silent.");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        reply.actionIntent.send(shake.app, 0, typed);

        // The first ticket on the server is the first one sent. Its messages are support's reply
        // and then the typed one, which arrives asynchronously.
        ShakeServer.Ticket answered = shake.server.getTickets().get(0);
        assertEquals(first, answered.id);
        ShakeHost.waitUntil(() -> answered.messages.size() == 2);
        assertEquals("It is still silent.", answered.messages.get(1).text);
    }

    @Test
    public void foregroundSyncWithoutTheServerDoesNotCrashTheApp() throws Exception {
        // A thread-safe list, because the handler may be called from background threads while the
        // test thread reads the list.
        List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        Shake.start(shake.app, ShakeHost.API_KEY);
        ShakeHost.registeredUser("learner-9");
        // Stopping the server after registration makes the foreground sync's requests fail.
        shake.server.stop();

        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // One second gives the failing sync time to run; any exception it let escape would land in
        // uncaught.
        Thread.sleep(1000);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertTrue(uncaught.isEmpty());
    }

    @Test
    public void wrongApiKeyIsRefusedAndLaterCallsStayLocal() throws Exception {
        Shake.start(shake.app, "not-the-key");
        TicketRepository tickets = ServiceLocator.getTicketRepository();

        ShakeReport report = new ShakeReport();
        report.setReportType("manual");
        assertEquals(401, tickets.sendReport(report).execute().code());
        // The 401 answer sets the SDK's global invalid-key flag.
        assertTrue(ShakeGlobals.isApiKeyInvalid());

        // Even with the right key set again, the upload is answered 499 while the flag stays set,
        // and the server stores neither a file nor a ticket. ShakeHost clears the flag before the
        // next test.
        ShakeGlobals.setApiKey(ShakeHost.API_KEY);
        File attachment = new File(shake.app.getCacheDir(), "log.txt");
        Files.write(attachment.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        assertEquals(499, tickets.uploadFile(attachment).execute().code());
        assertTrue(shake.server.getFiles().isEmpty());
        assertTrue(shake.server.getTickets().isEmpty());
    }

    @Test
    public void reportLeftOnDiskIsSentWhenTheNetworkComesBack() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        ShakeReport report = new ShakeReport();
        report.setReportType("manual");
        report.setCustomFields(Arrays.asList(new CustomField("title", "Title", "Written offline")));
        // Written straight into the SDK's report directory, where a report saved without a network
        // is kept.
        ReportUploadManager.getReportStore().writeReport(report, ReportUploadManager.getReportDir(shake.app));
        ConnectivityManager connectivity = shake.app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadowConnectivity = shadowOf(connectivity);

        // With no active network, calling the receiver sends nothing within 300 ms.
        shadowConnectivity.setDefaultNetworkActive(false);
        // The receiver is called directly with a connectivity intent rather than through a real
        // broadcast.
        new ConnectivityReceiver().onReceive(shake.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(300);
        assertTrue(shake.server.getTickets().isEmpty());

        shadowConnectivity.setDefaultNetworkActive(true);
        // An active network reporting a Wi-Fi transport. With it, the same receiver call sends the
        // stored report.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowConnectivity.setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        new ConnectivityReceiver().onReceive(shake.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShakeHost.waitUntil(() -> !shake.server.getTickets().isEmpty());
        assertEquals(1, shake.server.getTickets().size());
        assertEquals("Written offline", shake.server.getTickets().get(0).title);
    }

    @Test
    public void registeredAppUserReachesServerAndIsStoredWithItsServerIdUntilUnregistered() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        // registerUser returns before the server has the user, hence the waits below.
        Shake.registerUser("learner-10");

        ShakeHost.waitUntil(() -> !shake.server.getUsers().isEmpty());
        assertEquals(1, shake.server.getUsers().size());
        // The server keys users by the id it assigns, and here that is the only key.
        String serverId = shake.server.getUsers().keySet().iterator().next();
        assertEquals("learner-10", shake.server.getUsers().get(serverId).getString("end_user_id"));
        UserRepository users = ServiceLocator.getUserRepository();
        // The SDK stores the server's id next to the app's own end-user id.
        ShakeHost.waitUntil(() -> users.getUser().getUserId() != null);
        assertEquals(serverId, users.getUser().getUserId());
        assertEquals("learner-10", users.getUser().getEndUserId());

        Shake.unregisterUser();
        // Unregistering clears the stored user. This is waited for because it happens after the
        // call returns.
        ShakeHost.waitUntil(() -> users.getUser() == null);
        assertEquals(null, users.getUser());
    }
}
