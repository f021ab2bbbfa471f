/*
 * Makes Retrofit deliver call results on the Robolectric main looper, so they run when a test
 * idles that looper.
 */
package us.brinonex.elsa.screens.iap;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Retrofit as on a device, where it hands call results to the main thread. On the test JVM it
 * finds no Android platform and would call back on its network threads.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowMainThreadCallbacks {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        // Each callback is posted to a Handler on the main looper rather than run at once, so it
        // waits until the test idles the looper.
        return main::post;
    }
}
