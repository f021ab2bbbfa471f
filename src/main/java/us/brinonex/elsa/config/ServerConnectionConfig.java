package us.brinonex.elsa.config;

/**
 * Read once at class load, since the environment mode is a compile-time constant.
 */
public class ServerConnectionConfig {

    // Server URL editing is enabled outside the PROD environment
    public static final boolean isURLEditEnabled = (AppConfig.APP_ENV_MODE != AppEnvMode.PROD);

}
