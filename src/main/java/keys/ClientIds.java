/*
 * Exposes the release and development Google web client ids as constants taken from BuildConfig.
 */
package keys;

import us.brinonex.elsa.BuildConfig;

/**
 * OAuth web client ids for Google sign-in, from the build settings.
 */
public class ClientIds {
    public static final String PROD_WEB_CLIENT_ID = BuildConfig.PROD_GOOGLE_WEB_CLIENT_ID;
    public static final String DEV_WEB_CLIENT_ID = BuildConfig.DEV_GOOGLE_WEB_CLIENT_ID;
}
