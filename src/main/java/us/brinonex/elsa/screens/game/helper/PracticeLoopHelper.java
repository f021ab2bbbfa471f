package us.brinonex.elsa.screens.game.helper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import us.brinonex.elsa.firebase.model.PracticeLoopModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.screens.helper.DailyGoalHelper;

public class PracticeLoopHelper {

    public static final int MAX_PROGRESS = 100;

    /**
     * Splits MAX_PROGRESS into equal integer steps per daily lesson, e.g. 100 / 3 = 33. A zero
     * goal returns 0 instead of dividing by zero.
     */
    public static int getDailyLimitRoundValue() {
        int dailyLimit = new DailyGoalHelper().getDailyLesson();

        if (dailyLimit == 0) {
            return dailyLimit;
        }

        return (MAX_PROGRESS / dailyLimit);

    }

    public static int getDailyMinutesLimitRoundValue() {
        int dailyMinute = new DailyGoalHelper().getDailyMinutes();

        if (dailyMinute == 0) {
            return dailyMinute;
        }

        // Same integer split per daily minute, e.g. 100 / 15 = 6; the remainder is dropped.
        return (MAX_PROGRESS / dailyMinute);
    }

    public static PracticeLoopModel getPracticeLoop() {
        String json = getPracticeLoopJson();
        return (PracticeLoopModel) GsonFactory.fromJson("flag_practice_loop", json, PracticeLoopModel.class);
    }

    /**
     * Falls back to a built-in JSON default only when remote config is not registered in
     * GlobalContext.
     */
    public static String getPracticeLoopJson() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        if (firebaseRemoteConfig != null) {
            return firebaseRemoteConfig.getString("flag_practice_loop");
        } else {
            return "{\"screen1_2_3\":false,\"daily_limit\":5,\"screen4\":false,\"screen5\":false}";
        }
    }
}
