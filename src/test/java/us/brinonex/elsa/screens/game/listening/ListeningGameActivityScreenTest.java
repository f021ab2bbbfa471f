package us.brinonex.elsa.screens.game.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.servers.LocalServers;
import us.brinonex.elsa.R;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.game.FinishedGameData;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * The listening game: the learner hears the word, picks one of two written options and checks it;
 * the right one earns 200 points, the wrong one none; the finished lesson keeps the lesson scores the
 * user server computed. Runs with the VM name Android reports, so that Retrofit hands the score to the
 * main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class ListeningGameActivityScreenTest {
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    private static final String LESSON = "{\"id\":\"5\",\"parent_module\":\"1\",\"title\":\"Listen\","
            + "\"difficulty_level\":\"easy\",\"exercises\":[{\"id\":9,\"game_type\":\"listen_audio2text\","
            + "\"listening_content\":{\"correct_index\":1,\"items\":["
            + "{\"index\":0,\"sentence\":\"ship\",\"audio_path\":\"ship.wav\"},"
            + "{\"index\":1,\"sentence\":\"sheep\",\"audio_path\":\"sheep.wav\"}]}}]}";

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void rightOptionEarnsPoints() throws Exception {
        ListeningGameActivityScreen game = startGame();
        pickAndCheck(game, R.id.option_2_flip_layout);
        assertEquals("+200", ((TextView) game.findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void wrongOptionEarnsNothing() throws Exception {
        ListeningGameActivityScreen game = startGame();
        pickAndCheck(game, R.id.option_1_flip_layout);
        assertEquals("", ((TextView) game.findViewById(R.id.points)).getText().toString());
    }

    @Test
    public void aFinishedLessonKeepsTheServersLessonScores() throws Exception {
        LocalServers servers = new LocalServers();
        servers.start();
        try {
            ListeningGameActivityScreen game = startGame();
            SignedInAnn.signIn(GlobalContext.get(GlobalContext.PREFS));
            pickAndCheck(game, R.id.option_2_flip_layout);
            View next = game.findViewById(R.id.continue_button);
            OpenScreen.waitFor(() -> next.getVisibility() == View.VISIBLE);
            next.performClick();
            OpenScreen.waitFor(() -> GlobalContext.get(GlobalContext.FINISHED_GAME_DATA) != null);

            FinishedGameData result = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA);
            assertEquals(200, result.getCurrentScore());
            // The stand-in scores the lesson from the native scores sent; listening sends none.
            assertEquals(Float.valueOf(0f), result.getEpsUser());
            assertEquals(Float.valueOf(0f), result.getOnsUser());
            assertEquals(Float.valueOf(0f), result.getNsLesson());
            assertNull(result.getWssTarget());
        } finally {
            servers.stop();
        }
    }

    private static void pickAndCheck(ListeningGameActivityScreen game, int option) throws InterruptedException {
        game.findViewById(R.id.center_layout).performClick();
        for (int i = 0; i < 50 && game.findViewById(R.id.second_screen_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.second_screen_layout).getVisibility());
        game.findViewById(option).performClick();
        game.findViewById(R.id.check_button).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.excellent_opps_layout).getVisibility());
    }

    private static ListeningGameActivityScreen startGame() throws Exception {
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, LESSON);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListeningGameActivityScreen.class);
        intent.putExtra("module.id.key", "listen_module");
        intent.putExtra("lesson.id.key", "5");
        intent.putExtra("order.id.key", 1);
        intent.putExtra("resource.path", "listen_module/5");
        ActivityController<ListeningGameActivityScreen> controller =
                Robolectric.buildActivity(ListeningGameActivityScreen.class, intent);
        AppInitializer.initialize(controller.get());
        File dir = new File(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/listen_module/5");
        dir.mkdirs();
        for (String name : new String[]{"ship.wav", "sheep.wav"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(new byte[]{'R', 'I', 'F', 'F'});
            }
        }
        return controller.setup().get();
    }
}
