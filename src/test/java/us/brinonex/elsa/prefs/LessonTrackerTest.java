/*
 * Calls the static LessonTracker.onLessonFinished with a lesson id, a module id, a path and a
 * duration, then reads the records back through Preference.getLessonsTracker. setUp binds the
 * store as PREFS in GlobalContext, where the static tracker can reach it. signIn stores a dummy
 * UserProfile so that records carry that user's id. tearDown clears GlobalContext.
 */
package us.brinonex.elsa.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.helper.LessonTracker;
import us.brinonex.elsa.prefs.model.LessonTimeTracker;
import us.brinonex.elsa.user.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class LessonTrackerTest {

    private Preference preference;

    @Before
    public void setUp() {
        preference = new Preference(RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, preference);
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    private void signIn(String userId) {
        preference.updateUserProfile(UserProfile.getDummyProfile(userId));
    }

    @Test
    public void playsOfOneUserOnOneDayAddUp() {
        signIn("u1");

        // The first play returns false and the second returns true. The two plays merge into one
        // record: 120 + 60 gives a duration of 180, and the played count is 2.
        assertFalse(LessonTracker.onLessonFinished("l1", "m1", "m1/l1", 120));
        assertTrue(LessonTracker.onLessonFinished("l1", "m1", "m1/l1", 60));

        List<LessonTimeTracker> trackers = preference.getLessonsTracker();
        assertEquals(1, trackers.size());
        assertEquals(180, trackers.get(0).getDuration());
        assertEquals(2, trackers.get(0).getPlayedCount());
        assertEquals("u1", trackers.get(0).getUserId());
    }

    @Test
    public void anotherUserRestartsTheRecord() {
        signIn("u1");
        LessonTracker.onLessonFinished("l1", "m1", "m1/l1", 120);
        // Signing in as u2 before the second play restarts the record, so it holds only 60 and one
        // play, not 180.
        signIn("u2");
        LessonTracker.onLessonFinished("l1", "m1", "m1/l1", 60);

        LessonTimeTracker tracker = preference.getLessonsTracker().get(0);
        assertEquals(60, tracker.getDuration());
        assertEquals(1, tracker.getPlayedCount());
    }

    @Test
    public void signedOutPlaysDoNotAddUp() {
        // With no profile stored, the two plays do not merge: only the last remains, with 60, a
        // count of 1 and an empty user id.
        LessonTracker.onLessonFinished("l1", "m1", "m1/l1", 120);
        LessonTracker.onLessonFinished("l1", "m1", "m1/l1", 60);

        LessonTimeTracker tracker = preference.getLessonsTracker().get(0);
        assertEquals(60, tracker.getDuration());
        assertEquals(1, tracker.getPlayedCount());
        assertEquals("", tracker.getUserId());
    }
}
