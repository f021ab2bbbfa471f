package us.brinonex.elsa.api.user.server.model.receive.bucket;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InviteFriendRefLink {

    @Expose
    @SerializedName("referral_url")
    private final String referralURL;

    public InviteFriendRefLink(String referralURL) {
        this.referralURL = referralURL;
    }

    public String getReferralURL() {
        return referralURL;
    }
}
