package us.brinonex.elsa.screens.helper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import us.brinonex.elsa.firebase.model.LazyLoadingModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Reads the "flag_lazy_loading_v2" remote config JSON on every query, so a changed config value is
 * picked up by the next call.
 */
public class LazyLoadingHelper {
    private static LazyLoadingModel loadLazyLoadingModel() {

        LazyLoadingModel flagLazyLoadingV2 = null;
        String flagString = fetchLazyLoadingConfig();

        // An empty config string skips parsing and yields null, which every getter treats as
        // false.
        if (!StringUtils.isNullOrEmpty(flagString)) {
            Object obj = GsonFactory.fromJson("flag_lazy_loading_v2", flagString, LazyLoadingModel.class);

            if (obj instanceof LazyLoadingModel) {
                flagLazyLoadingV2 = (LazyLoadingModel) obj;
            }
        }

        return flagLazyLoadingV2;
    }

    private static String fetchLazyLoadingConfig() {
        // Used only when no remote config instance is registered; all three flags then default to
        // true.
        String flagString = "{\"general\":true,\"assessment\":true,\"speaker_button\":true}";
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);

        if (firebaseRemoteConfig != null) {
            flagString = firebaseRemoteConfig.getString("flag_lazy_loading_v2");
        }

        return flagString;
    }

    public static boolean isLazyLoadingAssessment() {
        LazyLoadingModel flagLazyLoadingV2 = loadLazyLoadingModel();
        return flagLazyLoadingV2 != null && flagLazyLoadingV2.getAssessment();
    }

    /**
     * Returns false when the JSON is absent, empty or does not parse to a LazyLoadingModel.
     */
    public static boolean isLazyLoadingGeneral() {
        LazyLoadingModel flagLazyLoadingV2 = loadLazyLoadingModel();
        return flagLazyLoadingV2 != null && flagLazyLoadingV2.getGeneral();
    }

    public static boolean isLazyLoadingSpeaker() {
        LazyLoadingModel flagLazyLoadingV2 = loadLazyLoadingModel();
        return flagLazyLoadingV2 != null && flagLazyLoadingV2.getSpeakerButton();
    }
}
