package us.brinonex.elsa.screens.game;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.utils.StringUtils;

public class SNRNoticeHandler {
    /**
     * The remote flag is an SNR threshold, and "0", empty or non-numeric disables the notice. It
     * shows only when snr is below the threshold and the score is INCORRECT or ALMOST_CORRECT.
     * Without remote config the flag defaults to "0", so the notice is off.
     */
    public static boolean canShowSNRNotice(double snr, ScoreType scoreType) {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        String snrNoticeFlag = "0";
        if (remoteConfig != null) {
            snrNoticeFlag = remoteConfig.getString("flag_snr_notice");
        }
        try {
            return (!StringUtils.isNullOrEmpty(snrNoticeFlag) && !snrNoticeFlag.equalsIgnoreCase("0")
                    && snr < Double.valueOf(snrNoticeFlag) && scoreType != null &&
                    (scoreType == ScoreType.INCORRECT || scoreType == ScoreType.ALMOST_CORRECT));
        } catch (NumberFormatException nfe) {
            // Do nothing
        }
        return false;
    }
}
