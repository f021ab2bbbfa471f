package us.brinonex.elsa.screens.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.content.holder.ServedContent;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.home.HomeScreenActivity;
import us.brinonex.elsa.screens.iap.ShadowMainThreadCallbacks;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * The explore fragment, attached to the signed-in home screen, lists the topics of the loaded content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainThreadCallbacks.class, instrumentedPackages = "retrofit2.Platform")
public class ExploreFragmentTest {
    private final LocalServers servers = new LocalServers();

    @Before
    public void setUp() throws Exception {
        servers.start();
        Preference prefs = SignedInAnn.launchSignedIn();
        ServedContent.load(prefs);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        GlobalContext.onExit();
    }

    @Test
    public void exploreListShowsTheContentTopics() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        HomeScreenActivity home = controller.get();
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
        assertEquals(Arrays.asList("Sounds", "Travel"), names);
        controller.pause().stop().destroy();
    }
}
