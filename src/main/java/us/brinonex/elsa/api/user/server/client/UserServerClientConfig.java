package us.brinonex.elsa.api.user.server.client;

import java.util.concurrent.Executors;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import us.brinonex.elsa.api.CommonServerConfig;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.config.ServerConnectionConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.utils.StringUtils;

public class UserServerClientConfig {
    /**
     * This is computed once at class load, so a staging URL saved later is not picked up. Each
     * "api/" in the user URL is replaced with "voucher/", so an API base ending in ".../api/"
     * gives one ending in ".../voucher/".
     */
    public static final String VOUCHER_PURCHASE_URL = getUserServerUrl().replace("api/", "voucher/");

    private static String getUserServerUrl() {
        String userURL = AppConfig.APP_ENV_MODE.getUserServerUrl();

        //Get new URL if value is entered from stage page
        if (ServerConnectionConfig.isURLEditEnabled) {
            Preference pref = GlobalContext.get(GlobalContext.PREFS);
            if (pref != null) {
                String url = pref.getStagUrl("stag.user.url");
                if (!StringUtils.isNullOrEmpty(url)) {
                    userURL = url;
                }
            }
        }

        return userURL;
    }

    /**
     * Uses the no-session client and delivers callbacks on one background thread instead of the
     * main thread, so callback code must not touch the UI directly.
     */
    public static UserServerClientInterface getMockUserServerInterface() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getUserServerUrl())
                .client(CommonServerConfig.getBuilderNoSession().build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .callbackExecutor(Executors.newSingleThreadExecutor())
                .build();

        return retrofit.create(UserServerClientInterface.class);
    }

    public static UserServerClientInterface getUserServerInterface() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getUserServerUrl())
                .client(CommonServerConfig.getBuilder().build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build();

        return retrofit.create(UserServerClientInterface.class);
    }

    /**
     * For calls made before a session exists, such as login or registration.
     */
    public static UserServerClientInterface getUserServerInterfaceNoSession() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getUserServerUrl())
                .client(CommonServerConfig.getBuilderNoSession().build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build();

        return retrofit.create(UserServerClientInterface.class);
    }

    //Custom timeOut
    public static UserServerClientInterface getUserServerInterface(int timeOutSec) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getUserServerUrl())
                .client(CommonServerConfig.getBuilder(timeOutSec).build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.get()))
                .build();

        return retrofit.create(UserServerClientInterface.class);
    }

}
