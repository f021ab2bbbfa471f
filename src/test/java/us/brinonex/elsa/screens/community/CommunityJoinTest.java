/*
 * Tests for the community screens, run against local stub servers, with each user signed in
 * through the user server API and their session stored in prefs. Every call to signIn switches the
 * session, so club server calls and the screens opened afterwards act as the last user signed in.
 * Helpers open the community page from the user's own list, read the set names the page shows and
 * the names the club server stores, and pump the looper until a condition holds. Screens are built
 * with Robolectric, and the intents they start are checked and then used to build the next screen.
 */
package us.brinonex.elsa.screens.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.servers.ClubServer;
import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.clubserver.server.client.ClubServerClientConfig;
import us.brinonex.elsa.api.clubserver.server.model.community.Community;
import us.brinonex.elsa.api.clubserver.server.model.community.CommunityStudySet;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.home.custom.list.CreateCustomListTest;
import us.brinonex.elsa.screens.home.custom.list.CreateListScreenActivity;
import us.brinonex.elsa.screens.iap.ShadowMainThreadCallbacks;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.level.ListedLesson;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.user.SignedInAnn;
import us.brinonex.elsa.user.UserSessionInfo;

/**
 * Joining a community another user created: from the communities screen's recommended list to the
 * community's page, where Join makes the user a member on the club server. On a community's page a
 * member adds one of their own study sets, or creates a new one there, and it is listed; the weekly
 * leaderboard puts a member who played a lesson to its report this week first. A new user finds the
 * ELSA community among their own and the recommended ones, and creates a community of their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainThreadCallbacks.class, instrumentedPackages = "retrofit2.Platform")
public class CommunityJoinTest {
    /**
     * LocalServers starts every stub the app talks to; club is kept to read memberships straight
     * from the club server.
     */
    private final LocalServers servers = new LocalServers();
    private final ClubServer club = servers.club;
    private Preference prefs;

    @Before
    public void setUp() throws Exception {
        servers.start();
        // Each test begins with a launcher set up and remote config fetched with it; prefs is read
        // from GlobalContext only after that.
        SignedInAnn.fetchRemoteConfig(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        prefs = GlobalContext.get(GlobalContext.PREFS);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        GlobalContext.onExit();
    }

    /** Opens the communities screen and, from its list of the user's own communities, the one after the ELSA community. */
    private static ActivityController<CommunityDetailActivity> openMyCommunity() throws InterruptedException {
        // Precondition: the signed-in user has exactly one community besides the ELSA one, which
        // the test expects as row 0. The detail screen's controller is returned after setup so the
        // caller can also run it through stop and restart.
        CommunityMainScreenActivity main = Robolectric.buildActivity(CommunityMainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityMainScreenActivity.class)).setup().get();
        RecyclerView mine = main.findViewById(R.id.rv_my_community);
        // Waiting for the view holder as well as the count makes sure row 1 is laid out before it
        // is clicked.
        waitUntil(() -> mine.getAdapter().getItemCount() == 2 && mine.findViewHolderForAdapterPosition(1) != null);
        mine.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CommunityDetailActivity.class, next).setup();
    }

    /** The study set names the community page lists. */
    private static List<String> listedSets(CommunityDetailActivity detail) {
        RecyclerView sets = detail.findViewById(R.id.activity_recycler_view);
        List<String> names = new ArrayList<>();
        // Only attached child rows are read, so rows off screen are missed; rows with no name
        // view, such as the row the tests click to add a set, are skipped.
        for (int i = 0; i < sets.getChildCount(); i++) {
            TextView name = sets.getChildAt(i).findViewById(R.id.tv_study_set_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static List<String> storedSets(String communityId) throws Exception {
        List<String> names = new ArrayList<>();
        // Read from the club server under the current session, ordered by "created_at", so the
        // result does not depend on the screen.
        for (CommunityStudySet set : ClubServerClientConfig.getClubServerInterface()
                .getStudySets(communityId, "created_at").execute().body()) {
            names.add(set.getName());
        }
        return names;
    }

    private String signIn(String name, String email) throws Exception {
        UserServerClientInterface api = UserServerClientConfig.getUserServerInterface();
        // The registration response is ignored, so signing in again with an email already
        // registered relies on the login alone, as the leaderboard test does for Ann.
        api.accountRegCall(new AccountRegBody(Type.BASIC.getType(), name, "en", null, email, "pw123456", true,
                null, "device-" + name, null, null, null)).execute();
        LoginResult login = api.login(new LoginBody(email, "pw123456", "device-" + name)).execute().body();
        // Storing the tokens in prefs makes this user the one every later API call and screen acts
        // for.
        prefs.setUserSessionInfo(new UserSessionInfo(true, login.getSessionToken(), login.getRefreshToken(), System.currentTimeMillis()));
        return login.getProfile().getUserId();
    }

    @Test
    public void joiningARecommendedCommunityMakesTheUserAMember() throws Exception {
        signIn("Ann", "ann@example.com");
        // Ann creates the community and so owns it; Bob is signed in afterwards, so the screens
        // below show Bob's view.
        Community owls = ClubServerClientConfig.getClubServerInterface()
                .createCommunity(Collections.singletonMap("name", "Night Owls")).execute().body();
        String bob = signIn("Bob", "bob@example.com");

        CommunityMainScreenActivity main = Robolectric.buildActivity(CommunityMainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityMainScreenActivity.class)).setup().get();
        RecyclerView recommended = main.findViewById(R.id.rv_recommended_for_you);
        // The ELSA community at row 0 and Night Owls at row 1 must both be listed before rows are
        // read.
        waitUntil(() -> recommended.getAdapter().getItemCount() == 2 && recommended.findViewHolderForAdapterPosition(1) != null);
        assertEquals("ELSA Community", ((TextView) recommended.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_title)).getText().toString());
        View row = recommended.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Night Owls", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Only the owner belongs before the join, hence the count of one.
        assertEquals("1 members", ((TextView) row.findViewById(R.id.tv_member_count)).getText().toString());

        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, next).setup().get();
        View join = detail.findViewById(R.id.tv_join_community);
        assertEquals(View.VISIBLE, join.getVisibility());

        join.performClick();
        // The join button disappears once the join goes through, which marks the request as done.
        waitUntil(() -> join.getVisibility() == View.GONE);

        // The club server lists the owner first, then Bob as the new member.
        assertEquals(Arrays.asList(owls.getOwnerId(), bob), club.members(owls.getId()));
        assertEquals("2 members", ((TextView) detail.findViewById(R.id.tv_community_members)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_success_toast).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.more_button).getVisibility());
    }

    @Test
    public void aNewUserSeesTheElsaCommunityAndCreatesOne() throws Exception {
        String ann = signIn("Ann", "ann@example.com");

        ActivityController<CommunityMainScreenActivity> screen = Robolectric.buildActivity(CommunityMainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityMainScreenActivity.class)).setup();
        CommunityMainScreenActivity main = screen.get();
        RecyclerView mine = main.findViewById(R.id.rv_my_community);
        RecyclerView recommended = main.findViewById(R.id.rv_recommended_for_you);
        View add = main.findViewById(R.id.iv_add_new_community);
        waitUntil(() -> add.getVisibility() == View.VISIBLE && mine.findViewHolderForAdapterPosition(0) != null
                && recommended.findViewHolderForAdapterPosition(0) != null);
        // A new user's own list holds only the ELSA community.
        assertEquals(1, mine.getAdapter().getItemCount());
        View row = mine.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ELSA Community", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1 members", ((TextView) row.findViewById(R.id.tv_member_count)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_icon).getVisibility());
        assertEquals("ELSA Community", ((TextView) recommended.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_title)).getText().toString());

        add.performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateCommunityActivity.class.getName(), create.getComponent().getClassName());
        CreateCommunityActivity creator = Robolectric.buildActivity(CreateCommunityActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.community_name)).setText("Night Owls");
        creator.findViewById(R.id.tv_continue).performClick();
        // Other started screens are passed over until the detail screen starts; the created
        // community is then read from GlobalContext.COMMUNITY.
        OpenScreen.nextStarted(creator, CommunityDetailActivity.class);
        Community owls = GlobalContext.get(GlobalContext.COMMUNITY);
        assertEquals("Night Owls", owls.getName());
        // Its creator is its only member.
        assertEquals(Collections.singletonList(ann), club.members(owls.getId()));

        // The main screen goes through stop and restart, after which the test expects its own list
        // to show the new community.
        screen.pause().stop().restart().start().resume();
        waitUntil(() -> mine.getAdapter().getItemCount() == 2 && mine.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Night Owls", ((TextView) mine.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * waitFor returns quietly on timeout, so the assertion turns a timeout into a test failure.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        OpenScreen.waitFor(condition);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aMemberAddsAStudySetFromTheirCollection() throws Exception {
        signIn("Bob", "bob@example.com");
        CreateCustomListTest.waitForListTags();
        // Kitchen words is made in Bob's collection before the community exists, so it belongs to
        // no community yet.
        CreateCustomListTest.createList(new Intent(RuntimeEnvironment.getApplication(), CreateListScreenActivity.class), "Kitchen words").finish();
        Community owls = ClubServerClientConfig.getClubServerInterface()
                .createCommunity(Collections.singletonMap("name", "Night Owls")).execute().body();

        CommunityDetailActivity detail = openMyCommunity().get();
        RecyclerView sets = detail.findViewById(R.id.activity_recycler_view);
        // Before any set is added the page shows a single row, the one that opens the add popup.
        waitUntil(() -> sets.getVisibility() == View.VISIBLE && sets.getChildCount() == 1);
        sets.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_study_set_popup_layout).getVisibility());
        // The latest dialog is remembered so the wait below can tell when a new one appears.
        Dialog before = ShadowAlertDialog.getLatestDialog();
        detail.findViewById(R.id.choose_from_collection).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog collection = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The collection dialog lists Bob's own list first.
        assertEquals("Kitchen words", collection.getListView().getAdapter().getItem(0).toString());
        shadowOf(collection).clickOnItem(0);

        waitUntil(() -> listedSets(detail).contains("Kitchen words"));
        assertEquals(Collections.singletonList("Kitchen words"), listedSets(detail));
        // The set is both listed on the page and stored on the club server for the community.
        assertEquals(Collections.singletonList("Kitchen words"), storedSets(owls.getId()));
    }

    @Test
    public void aSetCreatedFromTheCommunityIsListedThere() throws Exception {
        signIn("Bob", "bob@example.com");
        CreateCustomListTest.waitForListTags();
        Community owls = ClubServerClientConfig.getClubServerInterface()
                .createCommunity(Collections.singletonMap("name", "Night Owls")).execute().body();

        ActivityController<CommunityDetailActivity> detail = openMyCommunity();
        RecyclerView sets = detail.get().findViewById(R.id.activity_recycler_view);
        waitUntil(() -> sets.getVisibility() == View.VISIBLE && sets.getChildCount() == 1);
        sets.getChildAt(0).performClick();
        detail.get().findViewById(R.id.create_new_study_set).performClick();
        Intent create = shadowOf(detail.get()).getNextStartedActivity();
        // The create screen is told which community the new set belongs to through this extra.
        assertEquals(owls.getId(), create.getStringExtra("community.id"));

        CreateCustomListTest.createList(create, "Trip words").finish();
        // A request to the club server may fail while the set is still being saved, so a failure
        // counts as not yet.
        waitUntil(() -> {
            try {
                return storedSets(owls.getId()).contains("Trip words");
            } catch (Exception e) {
                return false;
            }
        });
        // The page goes through stop and restart before the test expects it to list the new set.
        detail.pause().stop().restart().start().resume();
        waitUntil(() -> listedSets(detail.get()).contains("Trip words"));
        assertEquals(Collections.singletonList("Trip words"), storedSets(owls.getId()));
    }

    /** The member signs in on the app's e-mail sign-in screen, which keeps her profile as the server gives it. */
    private void signInOnTheApp(String email) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInSignUpScreenActivity.class);
        intent.putExtra("sign.in.screen.key", true);
        SignInSignUpScreenActivity screen = Robolectric.buildActivity(SignInSignUpScreenActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.email_text)).setText(email);
        ((EditText) screen.findViewById(R.id.password_text)).setText("pw123456");
        screen.findViewById(R.id.user_login_button).performClick();
        // The wait needs the profile's email to match, not just a profile to exist, since prefs
        // may still hold an earlier user's profile.
        waitUntil(() -> prefs.getUserProfile() != null && email.equals(prefs.getUserProfile().getEmail()));
    }

    /** The member, signed in on the app, plays the Travel tile's first lesson through the sound game to its report. */
    private void playATravelLesson(String email) throws Exception {
        signInOnTheApp(email);
        Intent report = ListedLesson.playTravelLesson();
        assertEquals(GameReportScreen.class.getName(), report.getComponent().getClassName());
    }

    @Test
    public void aMemberWhoFinishedALessonThisWeekLeadsTheLeaderboard() throws Exception {
        signIn("Ann", "ann@example.com");
        Community owls = ClubServerClientConfig.getClubServerInterface()
                .createCommunity(Collections.singletonMap("name", "Night Owls")).execute().body();
        for (String name : Arrays.asList("Bob Stone", "Cid Moss", "Dee Hart", "Eve Lund", "Zoe Quinn")) {
            signIn(name, name.replace(" ", ".").toLowerCase() + "@example.com");
            ClubServerClientConfig.getClubServerInterface().joinCommunity(owls.getId()).execute();
        }
        // Only Zoe Quinn plays a lesson, and she signs in through the app screen to do it.
        playATravelLesson("zoe.quinn@example.com");
        // Ann is signed in again so the page is seen as its owner.
        signIn("Ann", "ann@example.com");

        CommunityDetailActivity detail = openMyCommunity().get();
        View members = detail.findViewById(R.id.member_list_view);
        waitUntil(() -> members.getVisibility() == View.VISIBLE);
        // The first place shows Zoe Quinn's initials "ZQ" and the second shows Ann's single
        // initial "A".
        assertEquals("ZQ", ((TextView) detail.findViewById(R.id.name1)).getText().toString());
        assertEquals("A", ((TextView) detail.findViewById(R.id.name2)).getText().toString());
    }
}
