package us.brinonex.elsa.screens.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.challenge.WeeklyChallengeMainScreen;
import us.brinonex.elsa.content.holder.ServedContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.home.fragment.ExploreFragment;
import us.brinonex.elsa.screens.iap.ShadowMainThreadCallbacks;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * Ann's home screen with the served content loaded and the weekly challenge on: the lessons tab shows the active
 * challenge's time left from the challenge server, the challenge screen lists the event's prizes and official
 * rules, and the explore fragment lists the topics of the loaded content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainThreadCallbacks.class, instrumentedPackages = "retrofit2.Platform")
public class SignedInHomeTest {
    private final LocalServers servers = new LocalServers();
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        servers.start();
        Preference prefs = SignedInAnn.launchSignedIn();
        ServedContent.load(prefs);
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        remoteConfig.setDefaults(Collections.singletonMap("flag_weekly_challenge", (Object) true));
        long now = System.currentTimeMillis();
        servers.functions.setWeeklyChallenges(challenges(now, now + TimeUnit.DAYS.toMillis(3)));
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        servers.stop();
        GlobalContext.onExit();
    }

    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> opened = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
        controller = opened;
        return opened.get();
    }

    @Test
    public void activeChallengeShowsTheDaysLeft() throws Exception {
        HomeScreenActivity home = open(HomeScreenActivity.class);
        TextView countdown = home.findViewById(R.id.event_countdown_time);
        OpenScreen.waitFor(() -> countdown.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, home.findViewById(R.id.weekly_challenge_home_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hud_layout).getVisibility());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("3 Days", countdown.getText().toString());
    }

    @Test
    public void challengeScreenListsThePrizesAndTheRules() throws Exception {
        WeeklyChallengeMainScreen screen = open(WeeklyChallengeMainScreen.class);
        RecyclerView prizes = screen.findViewById(R.id.rv_prizes);
        for (int i = 0; i < 200 && prizes.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }

        RecyclerView rules = screen.findViewById(R.id.rv_rules);
        assertEquals("$50", ((TextView) prizes.getChildAt(0).findViewById(R.id.tv_prize_amount)).getText().toString());
        assertEquals("Prizes", ((TextView) prizes.getChildAt(0).findViewById(R.id.tv_prize_text)).getText().toString());
        assertEquals("$20", ((TextView) prizes.getChildAt(1).findViewById(R.id.tv_prize_amount)).getText().toString());
        assertEquals("Official rules android http://localhost/rules",
                ((TextView) rules.getChildAt(0).findViewById(R.id.tv_rule)).getText().toString());
    }

    @Test
    public void exploreListShowsTheContentTopics() {
        HomeScreenActivity home = open(HomeScreenActivity.class);
        ExploreFragment explore = new ExploreFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, explore).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        ListView topics = explore.requireView().findViewById(R.id.topic_listview);
        ListAdapter adapter = topics.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, topics).findViewById(R.id.topic_item_name);
            names.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("Sounds", "Travel", "IELTS", "Listening", "Sentence stress", "Word stress"), names);
    }

    private static JsonObject challenges(long now, long end) {
        JsonObject challenge = new JsonObject();
        challenge.addProperty("id", 1);
        challenge.addProperty("type", "complete_lesson");
        challenge.addProperty("status", "active");
        challenge.addProperty("goal", 3);
        challenge.addProperty("start_date", now - TimeUnit.DAYS.toMillis(4));
        challenge.addProperty("end_date", end);
        challenge.addProperty("current_timestamp", now);
        JsonArray list = new JsonArray();
        list.add(challenge);
        JsonObject eventInfo = new JsonObject();
        eventInfo.addProperty("event_prize", "$100");
        eventInfo.addProperty("winner_announce_url", "");
        eventInfo.addProperty("rules_url", "http://localhost/rules");
        JsonArray prizes = new JsonArray();
        prizes.add(prize("$20", 2));
        prizes.add(prize("$50", 1));
        eventInfo.add("prizes", prizes);
        JsonObject body = new JsonObject();
        body.add("event_info", eventInfo);
        body.add("challenges", list);
        return body;
    }

    private static JsonObject prize(String value, int order) {
        JsonObject prize = new JsonObject();
        prize.addProperty("icon_url", "");
        prize.addProperty("prize_value", value);
        prize.addProperty("order", order);
        prize.addProperty("title_lokalise_key", "no_such_key");
        return prize;
    }
}
