/*
 * Wraps the Profile read from the "profile" key of an account-upgrade reply; getProfile returns
 * null if the reply carried no profile.
 */
package us.brinonex.elsa.api.user.server.model.receive;

import com.google.gson.annotations.SerializedName;

public class AccountUpgradeResult {
    @SerializedName("profile")
    private Profile profile;

    public AccountUpgradeResult() {
    }

    public AccountUpgradeResult(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}
