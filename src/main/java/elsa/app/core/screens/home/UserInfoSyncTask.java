/*
 * Copies the server's username and native language into the stored user profile, saves it and
 * marks the profile synced. execute returns without a request when there is no preference store or
 * stored profile. Otherwise it enqueues the profile request, and the merge happens in the response
 * callback.
 */
package elsa.app.core.screens.home;

import retrofit2.Call;
import retrofit2.Response;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.receive.Profile;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Reads the user's profile from the user server into the stored profile once; a failed read is
 * tried again on the next start.
 */
public class UserInfoSyncTask {
    private final ScreenBase screen;
    private final Preference prefs;

    public UserInfoSyncTask(ScreenBase screen, Preference prefs) {
        this.screen = screen;
        this.prefs = prefs;
    }

    public void execute() {
        // Without a stored profile there is nothing to merge into, so no request is made.
        if (prefs == null || prefs.getUserProfile() == null) {
            return;
        }
        UserServerClientConfig.getUserServerInterface().getProfile().enqueue(new CustomCallback<Profile>() {
            @Override
            public void response(Call<Profile> call, Response<Profile> response) {
                Profile profile = response.body();
                // Read again here because the stored profile can change while the request runs.
                UserProfile userProfile = prefs.getUserProfile();
                if (!response.isSuccessful() || profile == null || userProfile == null) {
                    return;
                }
                // A null or empty server value keeps the stored one, so a partial answer never
                // blanks a field.
                if (!StringUtils.isNullOrEmpty(profile.getUsername())) {
                    userProfile.setUsername(profile.getUsername());
                }
                if (!StringUtils.isNullOrEmpty(profile.getNativeLanguage())) {
                    userProfile.setNativeLanguage(profile.getNativeLanguage());
                }
                prefs.updateUserProfile(userProfile);
                // Set only after the profile is saved; every early return and a failed request
                // leave the flag as it was.
                prefs.setUserInfoSynced(true);
            }

            @Override
            public void failure(Call<Profile> call, Throwable t) {
            }
        });
    }
}
