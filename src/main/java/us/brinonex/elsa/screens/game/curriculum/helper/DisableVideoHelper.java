package us.brinonex.elsa.screens.game.curriculum.helper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.screens.game.curriculum.model.TestDisableVideoListModel;
import us.brinonex.elsa.utils.StringUtils;

public class DisableVideoHelper {

    private final TestDisableVideoListModel disabledVideoList;

    /**
     * Yields an empty string when remote config is not registered, which parseDisabledList treats
     * as "nothing disabled".
     */
    private String getVideoDisabledRemoteFlag() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String disabled = "";

        if (remoteConfig != null) {
            disabled = remoteConfig.getString("flag_video_disabled_list");
        }

        return disabled;
    }

    /**
     * Null means no video is disabled; malformed JSON is swallowed and also gives null rather than
     * failing construction.
     */
    private TestDisableVideoListModel parseDisabledList() {
        String disabled = getVideoDisabledRemoteFlag();

        if (StringUtils.isNullOrEmpty(disabled)) {
            return null;
        }

        // Parse JSON
        try {
            return (TestDisableVideoListModel) GsonFactory.fromJson(disabled.trim(), TestDisableVideoListModel.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public DisableVideoHelper() {
        // The flag is read once here, so later remote config changes only apply to a new instance.
        this.disabledVideoList = parseDisabledList();
    }

    public boolean isVideoDisabled(String phoneme, String video){
        return isVideoDisabled(disabledVideoList, phoneme, video);
    }

    /**
     * Any null model, null map or unknown phoneme counts as enabled. A phoneme key mapped to a
     * null list throws here.
     */
    public boolean isVideoDisabled(TestDisableVideoListModel disabledVideoList, String phoneme, String video) {
        if(disabledVideoList == null || disabledVideoList.getMap() == null || !disabledVideoList.getMap().containsKey(phoneme)){
            return false;
        }

        List<String> videoList = disabledVideoList.getMap().get(phoneme);
        return videoList.contains(video);
    }
}
