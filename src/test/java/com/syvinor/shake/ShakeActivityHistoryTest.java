package com.syvinor.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;

import com.syvinor.shake.internal.ActivityHistoryTracker;
import com.syvinor.shake.internal.DbObservables;
import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.ShakeDatabase;
import com.syvinor.shake.internal.domain.models.ActivityEvent;
import com.syvinor.shake.internal.domain.models.ActivityHistory;
import com.syvinor.shake.internal.domain.models.TouchEvent;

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
        Button button = new Button(shake.host());
        button.setText("Continue");
        shake.host().setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                location[0] + button.getWidth() / 2f, location[1] + button.getHeight() / 2f, 0);
        shake.host().getWindow().getCallback().dispatchTouchEvent(down);

        ActivityHistoryTracker stored = new ActivityHistoryTracker(new ShakeDatabase(shake.app, new DbObservables()));
        long deadline = System.currentTimeMillis() + 5000;
        while (stored.buildActivityHistory().getTouchEvents().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        Shake.show();
        assertNotNull(shake.nextStartedActivity());

        ActivityHistory log = ServiceLocator.getInvocationData().getShakeReport().getActivityHistory();
        List<ActivityEvent> events = log.getActivityEvents();
        assertEquals(1, events.size());
        assertEquals("Activity", events.get(0).getActivity());
        assertEquals("onStart", events.get(0).getMethod());
        assertTrue(events.get(0).getTimestamp().length() > 0);
        List<TouchEvent> touches = log.getTouchEvents();
        assertEquals(1, touches.size());
        assertEquals("Tap", touches.get(0).getTouchType());
        assertEquals("Button", touches.get(0).getClassName());
        assertEquals("Continue", touches.get(0).getProperty());
    }
}
