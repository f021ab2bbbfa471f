package us.brinonex.elsa.config;

public class AppConfig {
    /**
     * An unknown or empty name falls back to STAG, so a misspelled mode silently selects staging
     * servers.
     */
    public static final AppEnvMode APP_ENV_MODE = AppEnvMode.get("prod");

    public static final StoreType APP_STORE_TYPE = StoreType.GOOGLE_PLAY;
}
