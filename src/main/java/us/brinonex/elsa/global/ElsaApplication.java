/*
 * Application entry point that connects the Parse SDK to the build's application id and server
 * before any activity is created, plus a static helper that switches the app's language.
 */
package us.brinonex.elsa.global;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.parse.Parse;

import java.util.Locale;

import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.utils.LocaleHelper;

public class ElsaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // LauncherActivity reads the signed-in Parse user.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(BuildConfig.PARSE_APPLICATION_ID)
                .server(BuildConfig.PARSE_SERVER_URL)
                .build());
    }

    /**
     * Saves the language as the app's display language and applies it to the application's
     * resources, so strings read through the application context follow it too. Activities pick it
     * up when they are recreated.
     */
    public static void setAppLanguage(Context context, String languageCode) {
        Context appContext = context.getApplicationContext();
        LocaleHelper.setLocale(appContext, languageCode);
        Resources resources = appContext.getResources();
        // Works on a copy of the current configuration and pushes it back with
        // updateConfiguration; only the language is set, so a code such as "pt" yields a locale
        // with no region.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(languageCode));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
