/*
 * Hosts FriendsTabFragment in a bare FragmentActivity, checks the title a free user sees, and
 * checks that tapping the invite button starts InviteAFriendScreen with a description extra. setUp
 * binds the application context and a Preference into GlobalContext before the fragment exists,
 * and tearDown calls GlobalContext.onExit so those bindings do not reach the next test.
 */
package us.brinonex.elsa.screens.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.home.InviteAFriendScreen;

@RunWith(RobolectricTestRunner.class)
public class FriendsTabFragmentTest {

    @Before
    public void setUp() {
        Context app = ApplicationProvider.getApplicationContext();
        GlobalContext.bind(GlobalContext.APP_CONTEXT, app);
        GlobalContext.bind(GlobalContext.PREFS, new Preference(app));
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void freeUserIsOfferedLessonsAndTheButtonOpensTheInviteScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FriendsTabFragment tab = new FriendsTabFragment();
        // commitNow runs the transaction at once, so requireView below already has the fragment's
        // view; with a plain commit the view would not exist yet.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        TextView title = tab.requireView().findViewById(R.id.tv_invite_friend_title);
        assertEquals(host.getString(R.string.friends_tab_free_title), title.getText().toString());

        tab.requireView().findViewById(R.id.tv_invite_friend).performClick();

        // The click's startActivity is recorded by Robolectric's shadow rather than launched, and
        // this reads that recorded intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InviteAFriendScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(host.getString(R.string.invite_to_get_more_lessons),
                started.getStringExtra("invite.friend.description"));
    }
}
