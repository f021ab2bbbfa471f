/*
 * Checks that the SDK's activity history records a plain host activity being started and a button
 * in it being tapped. The history must show up in the report built on Shake.show() and on the
 * inspect panels of the new ticket form. Every test follows the same order: start the SDK, open
 * the host, tap, then read the history. The ShakeHost rule supplies the test ticket server, the
 * app and the helpers that find and click views by their text.
 */
package com.syvinor.shake;

import static com.syvinor.shake.ShakeHost.clickText;
import static com.syvinor.shake.ShakeHost.texts;
import static com.syvinor.shake.ShakeHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.shake.internal.ActivityHistoryTracker;
import com.syvinor.shake.internal.DbObservables;
import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.ShakeDatabase;
import com.syvinor.shake.internal.domain.models.ActivityEvent;
import com.syvinor.shake.internal.domain.models.ActivityHistory;
import com.syvinor.shake.internal.domain.models.ShakeReport;
import com.syvinor.shake.internal.domain.models.TouchEvent;
import com.syvinor.shake.ui.ShakeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakeActivityHistoryTest {

    @Rule
    public final ShakeHost shake = new ShakeHost();

    @Test
    public void startedHostActivityAndTappedButtonAreInTheReportLog() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
        tapContinueInHost();

        Shake.show();
        assertNotNull(shake.nextStartedActivity());

        // Read only after the started screen was seen, so show() has built the report. For these
        // steps the report holds exactly one activity event and one tap.
        ActivityHistory log = ServiceLocator.getInvocationData().getShakeReport().getActivityHistory();
        List<ActivityEvent> events = log.getActivityEvents();
        assertEquals(1, events.size());
        // The host is a plain android.app.Activity, hence the name "Activity". Only onStart is
        // logged, not the other lifecycle calls that setup() makes.
        assertEquals("Activity", events.get(0).getActivity());
        assertEquals("onStart", events.get(0).getMethod());
        assertTrue(events.get(0).getTimestamp().length() > 0);
        List<TouchEvent> touches = log.getTouchEvents();
        assertEquals(1, touches.size());
        assertEquals("Tap", touches.get(0).getTouchType());
        // The tap is logged with the view's simple class name and its text as the property.
        assertEquals("Button", touches.get(0).getClassName());
        assertEquals("Continue", touches.get(0).getProperty());
    }

    @Test
    public void inspectFromTheNewTicketFormListsTheReportsEventsAndData() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Fakes 4096 MB of total memory with 1024 MB free, so the metadata text has a known value:
        // (4096 − 1024) / 4096 = 75% used, 3072 MB of 4096 MB.
        memory.totalMem = 4096L * 1048576;
        memory.availMem = 1024L * 1048576;
        shadowOf((ActivityManager) shake.app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
        tapContinueInHost();
        ShakeActivity activity = openInspect();

        RecyclerView inspect = activity.findViewById(R.id.shake_sdk_recycler_ui);
        List<String> panel = texts(inspect);
        assertTrue(panel.contains(shake.app.getString(R.string.shake_sdk_inspect_ticket_activity_button)));
        // The first test finds one activity event and one tap for these same steps, which together
        // give the 2 the panel must show.
        assertTrue(panel.contains("2"));

        clickText(inspect, shake.app.getString(R.string.shake_sdk_inspect_ticket_metadata_button));
        waitUntil(() -> texts(activity.findViewById(R.id.shake_sdk_recycler_ui))
                .contains(shake.app.getString(R.string.shake_sdk_automatically_collected_data_title)));
        RecyclerView metadata = activity.findViewById(R.id.shake_sdk_recycler_ui);
        // A RecyclerView binds only the rows it lays out. Scrolling to the last item and idling
        // the looper makes the collected-data rows exist as views before their texts are read.
        metadata.scrollToPosition(metadata.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> detail = texts(metadata);
        // The collected data is the text view that comes right after its title in depth-first
        // order.
        String collected = detail.get(detail.indexOf(shake.app.getString(R.string.shake_sdk_automatically_collected_data_title)) + 1);
        ShakeReport report = ServiceLocator.getInvocationData().getShakeReport();
        assertTrue(collected, collected.contains(report.getDevice()));
        assertTrue(collected, collected.contains(report.getAppVersion()));
        assertTrue(collected, collected.contains("Android " + report.getOsVersion()));
        // Matches the used-memory figure worked out from the faked memory info above.
        assertTrue(collected, collected.contains("75% (3072 MB of 4096 MB)"));
    }

    @Test
    public void activityHistoryListsTheHostsEventsAndARowOpensItsDetail() throws Exception {
        Shake.start(shake.app, ShakeHost.API_KEY);
        shake.openHost();
        tapContinueInHost();
        ShakeActivity activity = openInspect();

        // The view under this id is fetched anew after every click, so each read sees the panel
        // that the click opened.
        clickText(activity.findViewById(R.id.shake_sdk_recycler_ui),
                shake.app.getString(R.string.shake_sdk_inspect_ticket_activity_button));
        RecyclerView history = activity.findViewById(R.id.shake_sdk_recycler_ui);
        List<String> rows = texts(history);
        assertTrue(rows.toString(), rows.contains("Activity became a top view"));
        assertTrue(rows.toString(), rows.contains("Button Continue"));

        // Clicking the tap's row opens its detail, which names the kind of user action and repeats
        // the button's text.
        clickText(history, "Button Continue");
        List<String> detail = texts(activity.findViewById(R.id.shake_sdk_recycler_ui));
        assertTrue(detail.toString(), detail.contains(shake.app.getString(R.string.shake_sdk_activity_history_detail_user_action)));
        assertTrue(detail.toString(), detail.contains("Continue"));
    }

    /** Sets a button in the host activity, taps it, and waits until the SDK has stored the tap. */
    private void tapContinueInHost() throws InterruptedException {
        Button button = new Button(shake.host());
        button.setText("Continue");
        shake.host().setContentView(button);
        // Idling lets layout run, so the button has a size and a position before the touch is
        // aimed at its centre.
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        // Only an ACTION_DOWN at the button's centre is sent, with no ACTION_UP. That single event
        // is what ends up logged as one Tap.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                location[0] + button.getWidth() / 2f, location[1] + button.getHeight() / 2f, 0);
        // Goes through the window's callback, the route a real touch takes into the activity,
        // rather than calling the button directly.
        shake.host().getWindow().getCallback().dispatchTouchEvent(down);

        // A separate tracker over a new database handle reads what has actually been stored, apart
        // from the SDK's own instances.
        ActivityHistoryTracker stored = new ActivityHistoryTracker(new ShakeDatabase(shake.app, new DbObservables()));
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s without running the main looper, so it only sees a write
        // made off the main thread. On timeout it returns quietly, and the callers' assertions
        // fail instead.
        while (stored.buildActivityHistory().getTouchEvents().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    /** Opens the new ticket form with Shake.show() and taps its inspect button. */
    private ShakeActivity openInspect() throws InterruptedException {
        ShakeActivity activity = shake.openShown();
        clickText(activity.findViewById(R.id.shake_sdk_recycler_ui),
                shake.app.getString(R.string.shake_sdk_new_ticket_button_inspect));
        return activity;
    }
}
