package com.syvinor.shake;

import android.app.Activity;
import android.app.Application;

import com.syvinor.shake.internal.ShakeGlobals;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.shake.ShakeServer;

/** What each SDK test starts from: the ticket server stand-in at the SDK's address, and a host activity closed afterwards. */
final class ShakeHost extends ExternalResource {
    static final String API_KEY = "test-api-key";

    ShakeServer server;
    Application app;
    private ActivityController<Activity> host;
    private Thread.UncaughtExceptionHandler crashHandler;

    @Override
    protected void before() throws Throwable {
        server = new ShakeServer(BuildConfig.SHAKE_API_URL, API_KEY);
        server.start();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        ShakeGlobals.setApiKeyInvalid(false);
        ShakeGlobals.setAppArchived(false);
    }

    /** Opens a plain activity of the host app. */
    Activity openHost() {
        host = Robolectric.buildActivity(Activity.class).setup();
        return host.get();
    }

    Activity host() {
        return host.get();
    }

    @Override
    protected void after() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
