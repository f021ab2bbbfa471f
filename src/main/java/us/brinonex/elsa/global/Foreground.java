package us.brinonex.elsa.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app is in the foreground from activity pause and resume events. It tells
 * listeners about changes once per transition, not once per activity.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static final String logTag = Foreground.class.getName();
    private static Foreground instance;

    /**
     * The app starts as not in the foreground, so the first resume always counts as going to the
     * foreground.
     */
    private boolean foreground = false, paused = true;

    private final Handler handler = new Handler();
    /**
     * Copy-on-write so that listeners can add or remove themselves while being notified without
     * breaking the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Runnable backgroundCheckRunnable;

    /**
     * Lazy singleton; the first call also registers the lifecycle callbacks with the application.
     */
    public static Foreground get(Application application) {

        if (instance == null) {
            init(application);
        }

        return instance;
    }

    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean isBackground() {
        return !foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    /* ActivityLifecycleCallbacks methods */

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The app counts as background only if no activity resumes within 500 ms. Switching
        // between activities pauses one and resumes the next inside that window, so no background
        // event fires.
        paused = true;

        // Cancels any earlier pending check so only the latest pause schedules one.
        if (backgroundCheckRunnable != null) {
            handler.removeCallbacks(backgroundCheckRunnable);
        }

        handler.postDelayed(backgroundCheckRunnable = new Runnable() {
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    Log.i(logTag, "went background");
                    for (Listener listener : listeners) {
                        try {
                            listener.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e(logTag, "Listener threw exception!", exc);
                        }
                    }
                } else {
                    Log.i(logTag, "still foreground");
                }
            }
        }, 500L);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // The flag is read before it is set, so listeners only hear about a real
        // background-to-foreground change.
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancels the pending background check so a quick pause then resume reports nothing.
        if (backgroundCheckRunnable != null) {
            handler.removeCallbacks(backgroundCheckRunnable);
        }

        if (wasBackground) {
            Log.i(logTag, "went foreground");
            boolean popupFlagSet = false;
            for (Listener listener : listeners) {
                try {
                    // Skip notifying listeners while the storage permission popup flag is set.
                    if (popupFlagSet || GlobalContext.get(GlobalContext.PREFS).showKey1PopupStoragePermission()) {
                        popupFlagSet = true;

                        // Reset the flag so listeners are notified next time.
                        GlobalContext.get(GlobalContext.PREFS).setKey1PopupStoragePermission(false);

                    } else {
                        listener.onBecameForeground();
                    }
                } catch (Exception exc) {
                    Log.e(logTag, "Listener threw exception!", exc);
                }
            }
        } else {
            Log.i(logTag, "still foreground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * When the instance is missing, it is created only if the context's application context is an
     * Application.
     */
    public static Foreground get(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                init((Application) appContext);
            } else {
                throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * Needs a prior call to init or one of the get overloads that take an argument.
     */
    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke at "
                    + "least once with parameterised init/get");
        }
        return instance;
    }
}
