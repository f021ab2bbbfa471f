package us.brinonex.elsa.log;

import android.util.Log;

import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.AppEnvMode;

/**
 * Log debugging information only if the logging mode is enabled
 */
public class Logger {

    // Application TAG based on its environment mode
    private static final String tag;
    // Flag to enable or disable logging mode
    private static final boolean loggingEnabled;

    static {
        // Any mode other than DEV or STAG falls through to the production tag.
        tag = (AppConfig.APP_ENV_MODE == AppEnvMode.DEV) ? "ELSA_DEV" :
                (AppConfig.APP_ENV_MODE == AppEnvMode.STAG) ? "ELSA_STAG" : "ELSA_PROD";

        // Logging is disabled in production
        loggingEnabled = (AppConfig.APP_ENV_MODE != AppEnvMode.PROD);
    }

    /**
     * The check makes each call a no-op in PROD, but the message string is still built by the
     * caller.
     */
    public static void log(String message) {
        if (loggingEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * The caller's tag replaces the environment tag, but logging is still suppressed in PROD.
     */
    public static void log(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, message);
        }
    }
}
