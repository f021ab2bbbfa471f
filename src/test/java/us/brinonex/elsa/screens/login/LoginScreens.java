package us.brinonex.elsa.screens.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.servers.UserServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

/** The user server the sign-in screens talk to, and the one screen a test has open, closed after it. */
final class LoginScreens extends ExternalResource {
    private final UserServer userServer = new UserServer();
    private ActivityController<? extends Activity> controller;

    @Override
    protected void before() throws Throwable {
        userServer.start(BuildConfig.USER_SERVER_URL);
    }

    @Override
    protected void after() {
        try {
            if (controller != null) {
                close();
            }
            userServer.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            GlobalContext.onExit();
        }
    }

    <T extends Activity> T open(Class<T> screenClass, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(screenClass, intent);
        controller = screen;
        AppInitializer.initialize(screen.get());
        return screen.setup().get();
    }

    void close() {
        controller.pause().stop().destroy();
        controller = null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Preference prefs() {
        return GlobalContext.get(GlobalContext.PREFS);
    }
}
