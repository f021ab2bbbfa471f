/*
 * Gson fills both fields from the JSON keys shown; there are no setters, and an absent key leaves
 * null or 0.
 */
package us.brinonex.elsa.firebase.model;

import com.google.gson.annotations.SerializedName;

/**
 * The invite-a-friend popup's settings from the "flag_referral_experiment" remote config value.
 */
public class ReferralConfig {
    @SerializedName("header_image_url")
    private String headerImageUrl;

    @SerializedName("max_exit_count")
    private int maxExitCount;

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public int getMaxExitCount() {
        return maxExitCount;
    }
}
