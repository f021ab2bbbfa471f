/*
 * End-to-end Robolectric tests of the Shake report and chat screens, run against the stub server
 * and helpers held by the ShakeHost rule. Each test starts the SDK and opens the host before
 * anything else. The form tests fill and send the form, then poll the server and check the stored
 * ticket's title, user, tags and screenshot. The reply tests seed an answered ticket, run the
 * ticket sync, and follow either the resulting notification or the home list into the chat. Only
 * the notification test sets the launcher field, which teardown closes.
 */
package com.syvinor.shake.ui;

import static com.syvinor.shake.ShakeHost.findAll;
import static com.syvinor.shake.ShakeHost.texts;
import static com.syvinor.shake.ShakeHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.shake.R;
import com.syvinor.shake.Shake;
import com.syvinor.shake.ShakeHost;
import com.syvinor.shake.internal.ServiceLocator;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import stubs.shake.ShakeServer;

/**
 * Robolectric is given a plain Application, so the manifest's application class is not used and
 * the SDK is set up only by each test's own Shake.start call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeActivityTest {

    /**
     * JUnit creates a new test instance per method, so each test gets its own rule with its own
     * app context and stub server.
     */
    @Rule
    public final ShakeHost shake = new ShakeHost();

    /**
     * Set only when a test builds the notification's launcher activity; it stays null otherwise.
     */
    private ActivityController<ChatLauncherActivity> launcher;

    @After
    public void tearDown() {
        if (launcher != null) {
            // The steps follow the Android lifecycle order, because setup() leaves the activity
            // resumed.
            launcher.pause().stop().destroy();
        }
    }

    @Test
    public void questionSentByARegisteredUserReachesServerWithItsScreenshotAndIsListedAtHome() throws Exception {
        // The broadcast is sticky, so any receiver registered later for ACTION_BATTERY_CHANGED
        // gets this 80-of-100 reading at once.
        shake.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Shake.start(shake.app, ShakeHost.API_KEY);
        Shake.registerUser("learner-5");
        shake.openHost();
        // The user reaches the server asynchronously. With one registered user the map has a
        // single key, which is read as the user's id.
        waitUntil(() -> !shake.server.getUsers().isEmpty());
        String userId = shake.server.getUsers().keySet().iterator().next();

        Shake.show();
        // Shake.show only starts the activity. The test takes the started intent from the rule and
        // opens it itself.
        Intent opened = shake.nextStartedActivity();
        assertNotNull(opened);
        assertEquals(ShakeActivity.class.getName(), opened.getComponent().getClassName());

        ShakeActivity activity = shake.open(opened);

        RecyclerView form = activity.findViewById(R.id.shake_sdk_recycler_ui);
        // The form's taps count from a second after the last one, as a user reads the form first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The test taps the current type's label, which is Bug, and picks Question in the dialog
        // that opens; the ticket's tag is later checked against this choice.
        ShakeHost.clickText(form, shake.app.getString(R.string.shake_sdk_dialog_feedback_type_item_bug));
        ShakeHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                shake.app.getString(R.string.shake_sdk_dialog_feedback_type_item_question));
        // Scrolling to the last row and idling binds the lower rows, so the preview and the input
        // exist as views; the preview must already hold a drawable.
        form.scrollToPosition(form.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView preview = form.findViewById(R.id.shake_sdk_image_preview);
        assertNotNull(preview.getDrawable());
        List<EditText> inputs = findAll(form, EditText.class);
        assertEquals(1, inputs.size());
        inputs.get(0).setText("How do I change my goal?");
        // Idling runs the posted work that follows the text change, so the send button's state is
        // current before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View send = activity.findViewById(R.id.shake_sdk_submit_button);
        assertTrue(send.isEnabled());
        send.performClick();
        // The screen finishes as soon as send is clicked and the upload ends later, which is why
        // the server is polled.
        assertTrue(activity.isFinishing());

        waitUntil(() -> !shake.server.getTickets().isEmpty());
        assertEquals(1, shake.server.getTickets().size());
        ShakeServer.Ticket ticket = shake.server.getTickets().get(0);
        assertEquals("How do I change my goal?", ticket.title);
        assertEquals(userId, ticket.appUserId);
        assertEquals("question", ticket.report.getJSONArray("tags").getString(0));
        // The report's screenshot URL is resolved against the stub server; content that isn't
        // empty shows that the image bytes were uploaded.
        ShakeServer.StoredFile screenshot = shake.server.getFileByUrl(ticket.report.getString("screenshot_url"));
        assertNotNull(screenshot);
        assertTrue(screenshot.content.length > 0);

        // The opener's state is reset, then the next started activity is opened. Its list loads
        // asynchronously, so it is polled until the sent title appears.
        ServiceLocator.getShakeReportOpener().resetReportState();
        ShakeActivity home = shake.open(shake.nextStartedActivity());
        waitUntil(() -> texts(home.findViewById(R.id.shake_sdk_recycler_ui)).contains("How do I change my goal?"));
        assertTrue(texts(home.findViewById(R.id.shake_sdk_recycler_ui)).contains("How do I change my goal?"));
    }

    @Test
    public void secondTicketIsANewReportWithItsOwnTitleAndOneTag() throws Exception {
        shake.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();

        // Two tickets are sent in turn, each through its own newly shown screen.
        for (String title : new String[] {"Audio stops in lesson 3", "Score does not show"}) {
            ShakeActivity activity = shake.openShown();
            EditText input = findAll(activity.findViewById(R.id.shake_sdk_recycler_ui), EditText.class).get(0);
            // Each new form must start with an empty title, which shows that the first ticket's
            // text does not carry over.
            assertEquals("", input.getText().toString());
            input.setText(title);
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.shake_sdk_submit_button).performClick();
            assertTrue(activity.isFinishing());
        }

        // The test waits for both uploads. Arrival order is not assumed, which is why the titles
        // are checked with contains.
        waitUntil(() -> shake.server.getTickets().size() == 2);
        assertEquals(2, shake.server.getTickets().size());
        List<String> titles = new ArrayList<>();
        for (ShakeServer.Ticket ticket : shake.server.getTickets()) {
            titles.add(ticket.title);
            // No type is picked here, so each ticket is expected to carry exactly one tag, bug.
            assertEquals(1, ticket.report.getJSONArray("tags").length());
            assertEquals("bug", ticket.report.getJSONArray("tags").getString(0));
        }
        assertTrue(titles.contains("Audio stops in lesson 3"));
        assertTrue(titles.contains("Score does not show"));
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

        // The field is looked up again after the idle, so the text goes into the field that is
        // bound in the list now.
        title = findAll(form, EditText.class).get(0);
        // A title of only spaces counts as empty: send is disabled and dimmed to alpha 0.3, and
        // the required dot is shown.
        title.setText("   ");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(send.isEnabled());
        assertEquals(0.3f, send.getAlpha(), 0.001f);
        View requiredDot = form.findViewById(R.id.shake_sdk_input_required_dot);
        assertEquals(View.VISIBLE, requiredDot.getVisibility());
    }

    @Test
    public void replyFetchedByTicketsSyncShowsInChatOpenedFromItsNotification() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
        // This seeds the stub server with a ticket for this user that has a title and a reply.
        shake.answeredTicket("learner-7", "Cannot log in", "Please update the app and try again.");

        // The single reply must produce exactly one notification.
        NotificationManager notifications = syncTickets();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);

        // The saved intent inside the notification's PendingIntent is replayed, as a tap would do,
        // to build the launcher activity.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        launcher = Robolectric.buildActivity(ChatLauncherActivity.class, tapped).setup();
        // The tap's empty screen closes once the chat is asked for.
        assertTrue(launcher.get().isFinishing());
        ShakeActivity chatScreen = shake.open(shake.nextStartedActivity());

        RecyclerView chat = chatScreen.findViewById(R.id.shake_sdk_recycler_ui);
        waitUntil(() -> texts(chat).contains("Please update the app and try again."));
        assertTrue(texts(chat).contains("Please update the app and try again."));
        // Once the chat shows the reply, the test expects the notification to be gone.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void homeListsTheSyncedTicketAndItsRowOpensTheChat() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
        shake.answeredTicket("learner-8", "Lesson list is empty", "Pull down to refresh the list.");
        syncTickets();

        ServiceLocator.getShakeReportOpener().resetReportState();
        ShakeActivity screen = shake.open(shake.nextStartedActivity());
        RecyclerView home = screen.findViewById(R.id.shake_sdk_recycler_ui);
        waitUntil(() -> texts(home).contains("Lesson list is empty"));
        // Home shows the submit-ticket panel's text and the synced ticket's title.
        assertTrue(texts(home).contains(shake.app.getString(R.string.shake_sdk_home_panel_submit_ticket)));
        assertTrue(texts(home).contains("Lesson list is empty"));

        // The row at adapter position 1 is clicked; the same screen's list is then polled until
        // the reply appears.
        home.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> texts(screen.findViewById(R.id.shake_sdk_recycler_ui)).contains("Pull down to refresh the list."));
        assertTrue(texts(screen.findViewById(R.id.shake_sdk_recycler_ui)).contains("Pull down to refresh the list."));
    }

    private ShakeActivity openReportScreen() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
        return shake.openShown();
    }

    /** Runs the SDK's ticket sync and waits for the reply's notification. */
    private NotificationManager syncTickets() throws InterruptedException {
        // The use case takes Unit as its argument. After it runs, the shadow NotificationManager
        // is polled until a notification has been posted.
        ServiceLocator.getFetchTicketsUseCase().execute(Unit.INSTANCE);
        NotificationManager notifications = (NotificationManager) shake.app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        return notifications;
    }
}
