package us.brinonex.elsa.screens.helper;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.WriteUtils;

/**
 * Fetches, downloads and uploads the user's profile picture; async results are dropped once the
 * screen is closed.
 */
public class ProfilePicHandler {

    private final ScreenBase screen;

    public ProfilePicHandler(ScreenBase screen) {
        this.screen = screen;
    }

    /**
     * Checks if fb profile pic for this user has been set as user profile pic
     */
    public void checkFbProfilePicUploadStatus(final Preference preference, final String fbProfilePicUrl) {
        // Without a URL there is nothing to copy, so no request is made.
        if (StringUtils.isNullOrEmpty(fbProfilePicUrl)) {
            return;
        }

        Call<ResponseBody> call = UserServerClientConfig.getUserServerInterface().getProfilePic();
        call.enqueue(new CustomCallback<ResponseBody>() {
            @Override
            public void response(Call<ResponseBody> call, Response<ResponseBody> response) {
                // If the fb profile pic for this user has not been set for the user then download
                // and upload it to server.
                if (response.code() == 404 && !screen.isActivityClosed()) {
                    downloadProfilePic(fbProfilePicUrl);
                }
            }

            // Network errors are ignored; the check runs again on the next call.
            @Override
            public void failure(Call<ResponseBody> call, Throwable t) {
                // Do nothing
            }
        });
    }

    /**
     * Checks for availability of profile pic for current user on the server profile pic path and
     * downloads it to local path
     */
    public void checkFetchStatus(final Preference preference) {
        // Skips the request once the fetch flag is set, so the picture is fetched at most once per
        // stored flag.
        if (preference != null && !preference.isProfilePicFetched()) {
            Call<ResponseBody> call = UserServerClientConfig.getUserServerInterface().getProfilePic();
            call.enqueue(new CustomCallback<ResponseBody>() {
                @Override
                public void response(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful() && response.body() != null && !screen.isActivityClosed()) {
                        WriteUtils.writeResponseBodyToDisk(response.body(), FileUtils.getNewProfilePic());
                    }
                    // The flag is set for every response, including errors and a closed screen, so
                    // no later retry happens.
                    preference.setProfilePicFetched(true);
                }

                @Override
                public void failure(Call<ResponseBody> call, Throwable t) {
                    // Only a failure with network present sets the flag; an offline failure leaves
                    // it unset so a later call retries.
                    if (NetworkUtils.isNetworkAvailable(false) && !screen.isActivityClosed()) {
                        preference.setProfilePicFetched(true);
                    }
                }
            });
        }
    }

    /**
     * Returns color resource ids, not color values; a new list each call, in the order 1 to 9.
     */
    public List<Integer> getUserPicBgColors() {
        List<Integer> backgrounds = new ArrayList<>();
        backgrounds.add(R.color.convo_v2_user_bg_color1);
        backgrounds.add(R.color.convo_v2_user_bg_color2);
        backgrounds.add(R.color.convo_v2_user_bg_color3);
        backgrounds.add(R.color.convo_v2_user_bg_color4);
        backgrounds.add(R.color.convo_v2_user_bg_color5);
        backgrounds.add(R.color.convo_v2_user_bg_color6);
        backgrounds.add(R.color.convo_v2_user_bg_color7);
        backgrounds.add(R.color.convo_v2_user_bg_color8);
        backgrounds.add(R.color.convo_v2_user_bg_color9);

        return backgrounds;
    }

    /**
     * Uploads the profile pic
     */
    public void uploadProfilePic(File picture) {
        // A missing file is skipped without notice.
        if (!picture.exists()) {
            return;
        }

        // pictures larger than 2MB are compressed before upload
        final long MAX_FILE_SIZE = 2097152;

        // 2097152 bytes is 2 * 1024 * 1024, i.e. 2 MB.
        if (picture.length() > MAX_FILE_SIZE) {
            try {
                // If compression throws, the original file is uploaded.
                picture = new Compressor(screen).compressToFile(picture);
            } catch (IOException e) {
                // Ignore
            }
        }

        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), picture);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("picture", picture.getName(), requestFile);

        // Upload the picture to server
        Call<Void> uploadProcess = UserServerClientConfig.getUserServerInterface().upload(body);
        // The upload result is ignored either way.
        uploadProcess.enqueue(new CustomCallback<Void>() {
            @Override
            public void response(Call<Void> call, Response<Void> response) {
                // Do nothing.
            }

            @Override
            public void failure(Call<Void> call, Throwable t) {
                // Do nothing.
            }
        });
    }

    // Downloads profile pic
    private void downloadProfilePic(String url) {
        // The URL is used as given as a dynamic download URL.
        Call<ResponseBody> call = ContentServerClientConfig.getGenericInterface().downloadFileWithDynamicUrl(url);
        call.enqueue(new CustomCallback<ResponseBody>() {
            @Override
            public void response(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null && !screen.isActivityClosed()) {
                    // Write the picture to disk
                    File picture = FileUtils.getNewProfilePic();
                    // Upload happens only if the write to disk worked.
                    if (WriteUtils.writeResponseBodyToDisk(response.body(), picture)) {
                        // Upload the picture to server
                        uploadProfilePic(picture);
                    }
                }
            }

            @Override
            public void failure(Call<ResponseBody> call, Throwable t) {
                // Do nothing.
            }
        });
    }
}
