package us.brinonex.elsa.screens.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.servers.ClubServer;
import stubs.servers.UserServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.clubserver.server.client.ClubServerClientConfig;
import us.brinonex.elsa.api.clubserver.server.model.community.Community;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.user.UserSessionInfo;

/**
 * Joining a community another user created: from the communities screen's recommended list to the
 * community's page, where Join makes the user a member on the club server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJoinTest {
    private final UserServer users = new UserServer();
    private final ClubServer club = new ClubServer(users);
    private Preference prefs;

    @Before
    public void setUp() throws Exception {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        prefs = new Preference(RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        users.start(BuildConfig.USER_SERVER_URL);
        club.start(BuildConfig.CLUB_SERVER_URL);
    }

    @After
    public void tearDown() throws Exception {
        club.stop();
        users.stop();
        GlobalContext.onExit();
    }

    private String signIn(String name, String email) throws Exception {
        UserServerClientInterface api = UserServerClientConfig.getUserServerInterface();
        api.accountRegCall(new AccountRegBody(Type.BASIC.getType(), name, "en", null, email, "pw123456", true,
                null, "device-" + name, null, null, null)).execute();
        LoginResult login = api.login(new LoginBody(email, "pw123456", "device-" + name)).execute().body();
        prefs.setUserSessionInfo(new UserSessionInfo(true, login.getSessionToken(), login.getRefreshToken(), System.currentTimeMillis()));
        return login.getProfile().getUserId();
    }

    @Test
    public void joiningARecommendedCommunityMakesTheUserAMember() throws Exception {
        signIn("Ann", "ann@example.com");
        Community owls = ClubServerClientConfig.getClubServerInterface()
                .createCommunity(Collections.singletonMap("name", "Night Owls")).execute().body();
        String bob = signIn("Bob", "bob@example.com");

        CommunityMainScreenActivity main = Robolectric.buildActivity(CommunityMainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityMainScreenActivity.class)).setup().get();
        RecyclerView recommended = main.findViewById(R.id.rv_recommended_for_you);
        waitUntil(() -> recommended.getAdapter().getItemCount() == 1 && recommended.findViewHolderForAdapterPosition(0) != null);
        View row = recommended.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Night Owls", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1 members", ((TextView) row.findViewById(R.id.tv_member_count)).getText().toString());

        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, next).setup().get();
        View join = detail.findViewById(R.id.tv_join_community);
        assertEquals(View.VISIBLE, join.getVisibility());

        join.performClick();
        waitUntil(() -> join.getVisibility() == View.GONE);

        assertEquals(java.util.Arrays.asList(owls.getOwnerId(), bob), club.members(owls.getId()));
        assertEquals("2 members", ((TextView) detail.findViewById(R.id.tv_community_members)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_success_toast).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.more_button).getVisibility());
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
