package us.brinonex.elsa.api;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.AppEnvMode;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.log.FileLogger;
import us.brinonex.elsa.user.UserSessionInfo;
import us.brinonex.elsa.utils.StringUtils;

public class CommonServerConfig {
    /**
     * Chosen once at class load from the build's environment mode; every client built here sends
     * this same value as x-access-token unless the speech server token is requested.
     */
    public static final String ACCESS_TOKEN = (AppConfig.APP_ENV_MODE == AppEnvMode.PROD) ? BuildConfig.PROD_ACCESS_TOKEN
            : BuildConfig.DEV_ACCESS_TOKEN;

    public static final String SPEECH_SERVER_ACCESS_TOKEN = BuildConfig.SPEECH_SERVER_ACCESS_TOKEN;

    // Strip secrets (password/facebook_token) from registration and login bodies before logging.
    // Lines that are not one of those bodies are logged as they are.
    private static void logSanitizedBody(String body) {
        // Each log line is first tried as a registration body, then as a login body; the first
        // type the parse yields wins, so a line matching both is logged as a registration body.
        Object parsed = GsonFactory.fromJson(body, AccountRegBody.class);
        if (parsed instanceof AccountRegBody) {
            AccountRegBody ard = (AccountRegBody) parsed;
            ard.setPassword(null);
            ard.setFacebookToken(null);
            FileLogger.INSTANCE.logV(GsonFactory.get().toJson(ard));
            return;
        }
        parsed = GsonFactory.fromJson(body, LoginBody.class);
        if (parsed instanceof LoginBody) {
            LoginBody ld = (LoginBody) parsed;
            ld.setPassword(null);
            ld.setFacebookToken(null);
            FileLogger.INSTANCE.logV(GsonFactory.get().toJson(ld));
            return;
        }

        // Header lines, status lines and bodies of other types reach here unchanged.
        FileLogger.INSTANCE.logV(body);
    }

    // Headers and bodies are logged in debug builds only; other builds log request and response lines.
    private static HttpLoggingInterceptor.Level getLoggingLevel() {
        // BODY makes every header and body pass through logSanitizedBody, so the sanitizing only
        // matters in debug builds.
        return BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC;
    }

    public static OkHttpClient.Builder getBuilder()
    {
        return CommonServerConfig.getBuilder(false);
    }

    public static OkHttpClient.Builder getBuilderNoSession()
    {
        return CommonServerConfig.buildNoSessionBuilder(false);
    }

    public static OkHttpClient.Builder getBuilder(int timeoutInSecond) {
        return CommonServerConfig.getBuilderWithTimeout(false, timeoutInSecond);
    }

    private static OkHttpClient.Builder getBuilderWithTimeout(boolean isSpeechServer, int timeoutInSecond)
    {
        OkHttpClient.Builder builder = CommonServerConfig.getBuilder(isSpeechServer);
        // Seconds are turned into milliseconds, e.g. 30 becomes 30000; the int product overflows
        // above about 2147483 seconds.
        builder.readTimeout(timeoutInSecond * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeoutInSecond * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeoutInSecond * 1000, TimeUnit.MILLISECONDS);
        return builder;
    }

    //isSpeechServer selects the speech server access token instead of the regular one.
    public static OkHttpClient.Builder getBuilder(boolean isSpeechServer)
    {
        //Logging interceptor to debug the application.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                logSanitizedBody(message);
            }

        });
        httpLoggingInterceptor.setLevel(getLoggingLevel());

        //Adding specific Elsa headers into the requests
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // A new builder is taken from the incoming request, so headers are added on top of
                // whatever the caller already set rather than replacing them.
                Request.Builder builder = chain.request().newBuilder();

                //Disable Keep-Alive so that the socket will close immediately
                builder.addHeader("Connection", "close");
                builder.addHeader("User-Agent", getUserAgent());

                // Without prefs no access or session token is attached, and the request goes out
                // with only Connection and User-Agent.
                if (GlobalContext.get(GlobalContext.PREFS) != null) {
                    UserSessionInfo userSessionInfo = GlobalContext.get(GlobalContext.PREFS).getUserSessionInfo();

                    builder.addHeader("x-access-token", isSpeechServer ? SPEECH_SERVER_ACCESS_TOKEN: ACCESS_TOKEN);
                    // A missing or empty session token leaves the header out instead of sending a
                    // blank value.
                    if (userSessionInfo != null &&
                            !StringUtils.isNullOrEmpty(userSessionInfo.getSessionToken())) {
                        builder.addHeader("x-session-token", userSessionInfo.getSessionToken());
                    }
                }

                return chain.proceed(builder.build());
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The logging interceptor is added before the header interceptor, so it logs the request
        // before these headers are added.
        builder.addInterceptor(httpLoggingInterceptor);
        builder.addInterceptor(headerInterceptor);
        // Redirects are returned to the caller instead of followed, so redirect responses must be
        // handled where the client is used.
        builder.followRedirects(false);

        return builder;
    }

    /**
     * Same setup as getBuilder(boolean) but never sends x-session-token; changes to one usually
     * belong in both.
     */
    private static OkHttpClient.Builder buildNoSessionBuilder(boolean isSpeechServer)
    {
        //Logging interceptor to debug the application.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                logSanitizedBody(message);
            }

        });
        httpLoggingInterceptor.setLevel(getLoggingLevel());

        //Adding specific Elsa headers into the requests
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();

                //Disable Keep-Alive so that the socket will close immediately
                builder.addHeader("Connection", "close");
                builder.addHeader("User-Agent", getUserAgent());

                if (GlobalContext.get(GlobalContext.PREFS) != null) {
                    //no session token is sent by this builder
                    builder.addHeader("x-access-token", isSpeechServer ? SPEECH_SERVER_ACCESS_TOKEN: ACCESS_TOKEN);
                }

                return chain.proceed(builder.build());
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(httpLoggingInterceptor);
        builder.addInterceptor(headerInterceptor);
        builder.followRedirects(false);

        return builder;
    }

    /**
     * Tag this specific build of ELSA to the backend
     * The user-agent will be in following format:
     * elsa-[store_type]_[env_mode]/[version]
     * where the env mode part is left out in production.
     */
    private static String getUserAgent() {
        StringBuilder userAgent = new StringBuilder();

        // The store type becomes e.g. "elsa-play" after the replace; any underscores inside the
        // store type are turned into dashes too.
        String store = "elsa_" + AppConfig.APP_STORE_TYPE.getStoreType();
        // underscores (_) are replaced by dashes (-)
        store = store.replace("_", "-");
        userAgent.append(store);

        // A non-production build appends its mode after an underscore added after the replace,
        // e.g. "elsa-play_dev/5.9.4".
        if (AppConfig.APP_ENV_MODE != AppEnvMode.PROD) {
            userAgent.append("_");
            userAgent.append(AppConfig.APP_ENV_MODE.toString().toLowerCase(Locale.ROOT));
        }

        userAgent.append("/");
        userAgent.append("5.9.4");

        return userAgent.toString();
    }
}
