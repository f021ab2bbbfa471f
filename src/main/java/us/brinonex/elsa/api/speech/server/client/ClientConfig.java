package us.brinonex.elsa.api.speech.server.client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import us.brinonex.elsa.api.CommonServerConfig;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.ServerConnectionConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.utils.StringUtils;

public class ClientConfig {

    public static ClientInterface getSpeechServerInterface() {
        // The default timeout is 30 seconds.
        return getSpeechServerInterface(30);
    }

    /**
     * A non-empty URL saved under "stag.dictionary.url" overrides the environment speech URL only
     * while URL editing is enabled.
     */
    public static ClientInterface getSpeechServerInterface(int timeOutSeconds) {
        String speechServerUrl = AppConfig.APP_ENV_MODE.getSpeechServerUrl();

        //Get new URL if value is entered from stag page
        if (ServerConnectionConfig.isURLEditEnabled) {
            Preference pref = GlobalContext.get(GlobalContext.PREFS);
            if (pref != null) {
                String url = pref.getStagUrl("stag.dictionary.url");
                if (!StringUtils.isNullOrEmpty(url)) {
                    speechServerUrl = url;
                }
            }
        }

        OkHttpClient.Builder okHttpBuilder = CommonServerConfig.getBuilder(true);
        // These override any read and connect timeouts set by the shared builder; the write
        // timeout is left as the builder set it.
        okHttpBuilder.readTimeout(timeOutSeconds, TimeUnit.SECONDS);
        okHttpBuilder.connectTimeout(timeOutSeconds, TimeUnit.SECONDS);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(speechServerUrl)
                .client(okHttpBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build();

        return retrofit.create(ClientInterface.class);
    }

}
