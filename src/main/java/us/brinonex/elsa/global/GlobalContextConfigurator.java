package us.brinonex.elsa.global;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.AppEnvMode;
import us.brinonex.elsa.config.DeviceConfig;
import us.brinonex.elsa.content.holder.ContentLoader;
import us.brinonex.elsa.learning.LearningDB;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.helper.LessonSessionHandler;
import us.brinonex.elsa.user.AccountHelper;
import us.brinonex.elsa.utils.FileUtils;

public class GlobalContextConfigurator {

    /**
     * Rebinds every shared object on each call, replacing earlier instances.
     */
    public static void onActivityCreate(Activity activity) {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, activity.getApplicationContext());
        GlobalContext.bind(GlobalContext.RUN_TIME_CONFIG, new RunTimeConfig());
        GlobalContext.bind(GlobalContext.DEVICE_CONFIG, new DeviceConfig(activity.getApplicationContext()));

        Preference preference = new Preference(activity.getApplicationContext());
        GlobalContext.bind(GlobalContext.PREFS, preference);

        // Analytics also needs the Application, not only the context.
        GlobalContext.bind(GlobalContext.ANALYTICS_TRACKER, new AnalyticsTracker(activity.getApplicationContext(), activity.getApplication()));
        GlobalContext.bind(GlobalContext.LEARNING_ENGINE, new LearningEngine(new LearningDB(activity)));
        GlobalContext.bind(GlobalContext.LESSON_SESSION_HANDLER, LessonSessionHandler.init());

        // Bind the contents globally when a user session exists
        if (preference.getUserSessionInfo() != null) {
            // Contents are loaded only for a signed-in session, so CONTENT_HOLDER may stay
            // unbound.
            ContentLoader.bindContentsGlobally();
        }

        // Clear all the files in the temp directory on launch
        FileUtils.clearTempDirectory();

        // Firebase - Remote config
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is on only in the DEV environment.
        FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(AppConfig.APP_ENV_MODE == AppEnvMode.DEV);
        firebaseRemoteConfig.setConfigSettings(configBuilder.build());
        // Defaults apply until fetched remote values are activated.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        GlobalContext.bind(GlobalContext.FIREBASE_REMOTE_CONFIG, firebaseRemoteConfig);
    }

    public static void onAppExit() {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);

        // PREFS may be unbound if onActivityCreate never ran, hence the null check.
        if (preference != null && preference.isFreshInstall()) {
            preference.onInstall();
        }

        AccountHelper.onAppExit();
        // Clears the bindings last, because the steps above still read PREFS.
        GlobalContext.onExit();
    }
}
