/*
 * Robolectric test of the Shake SDK's live chat, run against the stub server and a stub chat
 * socket bound to it. setUp starts the socket before each test and tearDown stops it. The test
 * creates a chat ticket from home, sends a follow-up, and has the server reply. It then checks
 * where replies land depending on whether the screen is resumed: in the open chat, marked read, or
 * as messaging-style notifications when paused. The helpers turn notifications and chat bubbles
 * into ordered text lists for the assertions.
 */
package com.syvinor.shake.ui;

import static com.syvinor.shake.ShakeHost.texts;
import static com.syvinor.shake.ShakeHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.shake.BuildConfig;
import com.syvinor.shake.R;
import com.syvinor.shake.Shake;
import com.syvinor.shake.ShakeHost;
import com.syvinor.shake.internal.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import stubs.shake.ShakeChatSocket;
import stubs.shake.ShakeServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeLiveChatTest {

    @Rule
    public final ShakeHost shake = new ShakeHost();

    /**
     * The socket shares shake.server, so replies made on the server are pushed to connected users.
     */
    private ShakeChatSocket socket;

    @Before
    public void setUp() throws Exception {
        socket = new ShakeChatSocket(BuildConfig.SHAKE_SOCKET_URL, ShakeHost.API_KEY, shake.server);
        socket.start();
    }

    @After
    public void tearDown() {
        socket.stop();
    }

    @Test
    public void chatStartedFromHomeAndTypedInTheTicketChatReachesServerAndTheReplyShows() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
        String userId = ShakeHost.registeredUser("learner-12");
        // The socket connection is awaited before the chat is opened. Replies sent later in the
        // test can then reach the SDK live.
        waitUntil(() -> socket.isConnected(userId));
        assertTrue(socket.isConnected(userId));

        ServiceLocator.getShakeReportOpener().resetReportState();
        ShakeActivity activity = shake.open(shake.nextStartedActivity());
        ShakeHost.clickText(activity.findViewById(R.id.shake_sdk_recycler_ui), shake.app.getString(R.string.shake_sdk_new_chat_title));
        EditText input = activity.findViewById(R.id.shake_sdk_new_chat_input);
        // A whitespace-only message is sent first. The later check for exactly one ticket shows
        // that this blank send created nothing.
        input.setText("   ");
        activity.findViewById(R.id.shake_sdk_new_chat_send).performClick();
        input.setText("How do I reset my streak?");
        activity.findViewById(R.id.shake_sdk_new_chat_send).performClick();
        // Both conditions must hold: the message shows in the list, and the new-chat input is
        // gone. Together they show the screen has moved from the new-chat view to the ticket's
        // chat.
        waitUntil(() -> texts(activity.findViewById(R.id.shake_sdk_recycler_ui)).contains("How do I reset my streak?")
                && activity.findViewById(R.id.shake_sdk_new_chat_input) == null);
        assertEquals(1, shake.server.getTickets().size());
        ShakeServer.Ticket ticket = shake.server.getTickets().get(0);
        assertEquals("How do I reset my streak?", ticket.title);
        assertEquals("chat", ticket.report.getJSONArray("tags").getString(0));
        assertEquals(userId, ticket.appUserId);

        // Clicking the ticket's title reopens its chat. The send button and input are looked up
        // again because the new-chat ones were removed.
        ShakeHost.clickText(activity.findViewById(R.id.shake_sdk_recycler_ui), "How do I reset my streak?");
        View send = activity.findViewById(R.id.shake_sdk_new_chat_send);
        input = activity.findViewById(R.id.shake_sdk_new_chat_input);
        waitUntil(() -> texts(activity.findViewById(R.id.shake_sdk_recycler_ui)).contains("How do I reset my streak?"));
        assertTrue(texts(activity.findViewById(R.id.shake_sdk_recycler_ui)).contains("How do I reset my streak?"));
        input.setText("  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(send.isEnabled());
        input.setText("It was 40 days long.");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.isEnabled());
        send.performClick();
        // The server keeps the ticket's title as its first message, followed by the follow-up.
        // Both are by the registered user.
        waitUntil(() -> ticket.messages.size() == 2);
        assertEquals("How do I reset my streak?", ticket.messages.get(0).text);
        assertEquals(userId, ticket.messages.get(0).userId);
        assertEquals("It was 40 days long.", ticket.messages.get(1).text);
        assertEquals(userId, ticket.messages.get(1).userId);

        shake.server.reply(ticket.id, "Your streak is restored.");

        waitUntil(() -> texts(activity.findViewById(R.id.shake_sdk_recycler_ui)).contains("Your streak is restored."));
        assertTrue(texts(activity.findViewById(R.id.shake_sdk_recycler_ui)).contains("It was 40 days long."));
        assertTrue(texts(activity.findViewById(R.id.shake_sdk_recycler_ui)).contains("Your streak is restored."));
        // Each message's time is formatted as "d EEE, HH:mm" in the default locale and must appear
        // in the chat. For example, a message sent at 9:05 on Monday the 3rd shows as "3 Mon,
        // 09:05".
        for (ShakeServer.Message message : ticket.messages) {
            String sent = new SimpleDateFormat("d EEE, HH:mm", Locale.getDefault()).format(new Date(message.createdMillis));
            assertTrue(texts(activity.findViewById(R.id.shake_sdk_recycler_ui)).contains(sent));
        }
        assertEquals(Arrays.asList("How do I reset my streak?", "It was 40 days long."),
                bubbleTexts(activity, R.id.shake_sdk_chat_bubble_sender_text));
        assertEquals(Arrays.asList("Your streak is restored."), bubbleTexts(activity, R.id.shake_sdk_chat_bubble_recipient_text));
        NotificationManager notifications = (NotificationManager) shake.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sleep and idle give any notification for the reply a chance to appear. None is
        // expected, because the chat was open and resumed when the reply arrived.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // While the screen is paused, a reply becomes a notification. notifiedText cancels all
        // notifications, so the next check starts from none.
        shake.screen().pause();
        ShakeServer.Message next = shake.server.reply(ticket.id, "Tap Restore on your profile.");
        assertEquals("Tap Restore on your profile.", notifiedText(notifications));
        shake.screen().resume();
        // Resuming the chat is expected to mark the reply delivered while paused as read.
        waitUntil(() -> next.read);
        shake.screen().pause();
        shake.server.reply(ticket.id, "Then pull down to refresh.");
        // The first notification is awaited before the second reply is sent. That fixes the order
        // the assertion below expects.
        waitUntil(() -> !notifiedTexts(notifications).isEmpty());
        shake.server.reply(ticket.id, "Or sign out and in again.");
        waitUntil(() -> notifiedTexts(notifications).size() == 2);
        assertEquals(Arrays.asList("Then pull down to refresh.", "Or sign out and in again."), notifiedTexts(notifications));

        shake.screen().resume();
        List<String> userTexts = Arrays.asList("How do I reset my streak?", "It was 40 days long.");
        // Ten trips back to the list and into the chat check that reopening neither duplicates nor
        // drops the user's bubbles. Each time the sender bubbles must equal exactly the two user
        // texts.
        for (int open = 0; open < 10; open++) {
            activity.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            ShakeHost.clickText(activity.findViewById(R.id.shake_sdk_recycler_ui), "How do I reset my streak?");
            waitUntil(() -> bubbleTexts(activity, R.id.shake_sdk_chat_bubble_sender_text).equals(userTexts));
            assertEquals(userTexts, bubbleTexts(activity, R.id.shake_sdk_chat_bubble_sender_text));
        }
    }

    /** Waits for the chat's notification, dismisses it and returns the text of its newest message. */
    private static String notifiedText(NotificationManager notifications) throws InterruptedException {
        waitUntil(() -> !notifiedTexts(notifications).isEmpty());
        List<String> shown = notifiedTexts(notifications);
        notifications.cancelAll();
        // notifiedTexts lists messages oldest first, so the last entry is the newest.
        return shown.get(shown.size() - 1);
    }

    /** The texts of the messages the chat's notifications hold, oldest first. */
    private static List<String> notifiedTexts(NotificationManager notifications) {
        List<String> found = new ArrayList<>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            for (NotificationCompat.MessagingStyle.Message message
                    : NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification).getMessages()) {
                found.add(message.getText().toString());
            }
        }
        return found;
    }

    /** The texts of the chat's bubbles whose text view has the id, top to bottom by their rows' positions. */
    private static List<String> bubbleTexts(ShakeActivity activity, int id) {
        RecyclerView chat = activity.findViewById(R.id.shake_sdk_recycler_ui);
        TreeMap<Integer, String> found = new TreeMap<>();
        for (TextView view : ShakeHost.findAll(chat, TextView.class)) {
            // Views not inside an adapter row come back as NO_POSITION and are skipped. Keying the
            // TreeMap by position sorts the rows. For example, texts found in rows 4 then 2 come
            // out as the text of row 2, then the text of row 4.
            int row = chat.getChildAdapterPosition(chat.findContainingItemView(view));
            if (view.getId() == id && row != RecyclerView.NO_POSITION) {
                found.put(row, view.getText().toString());
            }
        }
        return new ArrayList<>(found.values());
    }
}
