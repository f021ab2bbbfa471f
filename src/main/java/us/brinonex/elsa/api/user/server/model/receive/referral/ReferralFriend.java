/*
 * Holds one friend entry of the referral data as mapped by Gson: an id, a display name and two
 * flags.
 */
package us.brinonex.elsa.api.user.server.model.receive.referral;

import com.google.gson.annotations.SerializedName;

public class ReferralFriend {
    /**
     * Ids and names stay null when their keys are missing from the JSON.
     */
    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_name")
    private String userName;

    /**
     * Primitive booleans, so an absent "latest" or "referrer" key reads as false.
     */
    @SerializedName("latest")
    private boolean latest;

    @SerializedName("referrer")
    private boolean referrer;

    public ReferralFriend() {
    }

    public ReferralFriend(String userId, String userName, boolean latest, boolean referrer) {
        this.userId = userId;
        this.userName = userName;
        this.latest = latest;
        this.referrer = referrer;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLatest() {
        return latest;
    }

    public boolean isReferrer() {
        return referrer;
    }
}
