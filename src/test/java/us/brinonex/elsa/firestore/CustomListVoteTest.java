/*
 * Runs CustomListFirestoreHelper under Robolectric. setUp makes a user id from System.nanoTime, so
 * each run gets a new user, and adds that user to Firestore. Every helper call is asynchronous, so
 * each is followed by idle(), which drains the main looper before the result that the callback
 * left in a one-element array is checked. The test creates one public list, votes on it and reads
 * the counters the callbacks return. It then checks the owner's list count in the users document.
 */
package us.brinonex.elsa.firestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import us.brinonex.elsa.firestore.model.CLUser;
import us.brinonex.elsa.firestore.model.CustomList;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;

/**
 * Voting on a custom list through CustomListFirestoreHelper: a repeated vote is counted once and
 * switching the vote moves it from one counter to the other.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomListVoteTest {
    private CustomListFirestoreHelper helper;

    @Before
    public void setUp() {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, new Preference(RuntimeEnvironment.getApplication()));
        helper = new CustomListFirestoreHelper();
        helper.setUserId("user-" + System.nanoTime());
        new FireStoreAuthenticator().addUserToFirestore(helper.getUserId());
        idle();
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    /**
     * Idling repeatedly gives work posted to the main looper after an earlier pass, such as
     * results coming back from background tasks, another chance to run before the caller checks
     * its result.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private CustomList createList() {
        CustomList list = new CustomList();
        list.setName("Kitchen words");
        list.setTagId("food");
        list.setPublic(true);
        // A final one-element array lets the anonymous callback record success; onFailure leaves
        // the flag false, so a failed add fails assertTrue below.
        final boolean[] ok = {false};
        helper.addCustomList(list, new SuccessFailureCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        idle();
        assertTrue(ok[0]);
        return list;
    }

    private CustomList vote(String listId, boolean up) {
        final CustomList[] result = {null};
        // The first argument is passed as null and the fourth as false. The CustomList handed to
        // onSuccess carries the counters after the vote, and onFailure leaves the result null,
        // which assertNotNull catches.
        helper.addVoteCount(null, listId, up, false, new CustomListFirestoreHelper.VoteCountCallback() {
            @Override
            public void onSuccess(CustomList cl, CLUser clUser) {
                result[0] = cl;
            }

            @Override
            public void onFailure() {
            }
        });
        idle();
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void repeatedVoteCountsOnceAndSwitchingMovesIt() {
        CustomList list = createList();

        // Voting up twice leaves the upvote count at 1. The down vote then moves it: upvotes go
        // back to 0 and downvotes to 1.
        assertEquals(1, vote(list.getListId(), true).getUpvoteCount());
        assertEquals(1, vote(list.getListId(), true).getUpvoteCount());

        CustomList switched = vote(list.getListId(), false);
        assertEquals(0, switched.getUpvoteCount());
        assertEquals(1, switched.getDownvoteCount());

        // getResult reads the Task without waiting for it, so this relies on the Task being
        // complete already; Task.getResult throws if it is not. After the single createList the
        // owner's list count is 1.
        DocumentSnapshot user = FirestoreUtil.Companion.getUsersDocRef(helper.getUserId()).get().getResult();
        assertEquals(1L, (long) user.getLong(CustomListFirestoreHelper.OWNED_CUSTOM_LIST_COUNT));
    }
}
