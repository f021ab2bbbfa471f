/*
 * A JUnit rule that owns the one activity a test drives and, when asked, a local user server and
 * Parse server. The withUserServer factory makes before() start both servers ahead of the test
 * body; otherwise a test may start them itself through startUserServer. build() records the
 * controller and runs AppInitializer on the activity before any lifecycle step, and open() then
 * runs the full setup. after() closes a screen still open, logs the Parse user out and stops the
 * Parse server, then stops the user server, and clears GlobalContext even when one of those steps
 * throws. The static helpers pump the main looper while they wait, so results posted from
 * background threads reach the screen.
 */
package us.brinonex.elsa.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.parse.ParseUser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.parse.ParseServer;
import stubs.servers.UserServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.sound.RealTimeMicrophone;

/**
 * The one screen a test has open, started as the app starts its screens and closed after the test, and, if
 * asked, the user server the screen talks to, with the Parse server its sign-in uses.
 */
public final class OpenScreen extends ExternalResource {
    /**
     * Fixed at construction; true only for instances made by withUserServer.
     */
    private final boolean userServerFirst;
    /**
     * Null until startUserServer runs; after() stops only the servers that were started.
     */
    private UserServer userServer;
    private ParseServer parseServer;
    /**
     * The screen from the latest build() call; close() resets it to null so after() never tears
     * the same screen down twice.
     */
    private ActivityController<? extends Activity> controller;

    private OpenScreen(boolean userServerFirst) {
        this.userServerFirst = userServerFirst;
    }

    public OpenScreen() {
        this(false);
    }

    public static OpenScreen withUserServer() {
        return new OpenScreen(true);
    }

    @Override
    protected void before() throws Throwable {
        if (userServerFirst) {
            startUserServer();
        }
    }

    /**
     * The user server is started on the build's configured URL before the Parse server is made and
     * started.
     */
    public void startUserServer() throws IOException {
        userServer = new UserServer();
        userServer.start(BuildConfig.USER_SERVER_URL);
        parseServer = new ParseServer(BuildConfig.PARSE_SERVER_URL);
        parseServer.start();
    }

    @Override
    protected void after() {
        try {
            // A test that already called close() leaves the controller null, so nothing is closed
            // again here.
            if (controller != null) {
                close();
            }
            if (parseServer != null) {
                // The Parse user is logged out before its server stops, so the next test does not
                // begin with this test's signed-in user.
                ParseUser.logOut();
                parseServer.stop();
            }
            if (userServer != null) {
                userServer.stop();
            }
        } catch (Exception e) {
            // after() cannot declare checked exceptions, so a failure while stopping is rethrown
            // unchecked; the finally block still runs.
            throw new IllegalStateException(e);
        } finally {
            // GlobalContext is cleared on every path, including a failed stop, so the next test
            // initialises the app from nothing.
            GlobalContext.onExit();
        }
    }

    /** The screen built with the app initialised for it, before it is created. */
    public <T extends Activity> ActivityController<T> build(Class<T> screenClass, Intent intent) {
        // The controller is remembered at once so after() can close the screen even if the test
        // never calls close().
        ActivityController<T> screen = Robolectric.buildActivity(screenClass, intent);
        controller = screen;
        // AppInitializer runs on the activity before it is created, so global state is in place
        // when onCreate runs.
        AppInitializer.initialize(screen.get());
        return screen;
    }

    public <T extends Activity> T open(Class<T> screenClass, Intent intent) {
        // setup() drives the built screen through create, start, resume and becoming visible.
        return build(screenClass, intent).setup().get();
    }

    public void close() {
        // Precondition: a screen has been built and not yet closed, otherwise controller is null
        // here.
        controller.pause().stop().destroy();
        controller = null;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s of real time; the condition is tested first, so
        // one that already holds returns at once, and a timeout returns quietly, leaving the
        // caller to check the condition.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The next screen the activity starts, waited for over up to the given turns of 20 ms of the app's threads and
     * main looper; null if it starts none.
     */
    public static Intent nextStarted(Activity from, int rounds) throws InterruptedException {
        Intent started = null;
        // With zero or fewer rounds the loop never runs and null is returned;
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next one.
        for (int i = 0; i < rounds && started == null; i++) {
            RealTimeMicrophone.waitFor(20);
            started = shadowOf(from).getNextStartedActivity();
        }
        return started;
    }

    /** The next such screen the activity starts, the others it starts passed over; fails if none in 400 turns. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        // Each turn takes one started intent off the queue and drops it when it is not the wanted
        // screen, so intents passed over here are gone for the caller; intents with no component
        // are passed over too.
        for (int i = 0; i < 400; i++) {
            Intent started = nextStarted(from, 1);
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) {
                return started;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Lays a view out on a 1080x1920 screen, as a device shows it, so that a list has made its rows. */
    public static void layOut(View view) {
        // EXACTLY specs force the view to 1080 by 1920 whatever its own layout parameters ask for,
        // and layout() then places it at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    public static Preference prefs() {
        // Whatever GlobalContext holds under PREFS, typed by the generic get.
        return GlobalContext.get(GlobalContext.PREFS);
    }
}
