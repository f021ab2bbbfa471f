/*
 * Holds one lesson unlocked through referrals as mapped by Gson: a module id and lesson id pair
 * plus a "latest" flag that reads as false when absent.
 */
package us.brinonex.elsa.api.user.server.model.receive.referral;

import com.google.gson.annotations.SerializedName;

public class ReferralUnlockedLesson {
    @SerializedName("module_id")
    private String moduleId;

    /**
     * Both ids are strings and stay null when their keys are missing.
     */
    @SerializedName("lesson_id")
    private String lessonId;

    @SerializedName("latest")
    private boolean latest;

    public ReferralUnlockedLesson() {
    }

    public ReferralUnlockedLesson(String moduleId, String lessonId, boolean latest) {
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.latest = latest;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public boolean isLatest() {
        return latest;
    }
}
