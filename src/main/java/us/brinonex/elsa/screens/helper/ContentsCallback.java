package us.brinonex.elsa.screens.helper;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.analytics.ServerRequestEventTracker;
import us.brinonex.elsa.api.content.server.model.ElsaContents;
import us.brinonex.elsa.content.holder.ContentLoader;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.NetworkUtils;

/**
 * Handles the contents response, then picks the local-only or user-state chain.
 */
class ContentsCallback extends CustomCallback<ElsaContents> {

    final ServerRequestEventTracker tracker;
    final ModuleDownloader.ModuleDownloaderCallBack callback;
    final ModuleDownloader downloader;
    final boolean localOnly;

    ContentsCallback(ModuleDownloader downloader,
                     ServerRequestEventTracker tracker,
                     boolean localOnly,
                     ModuleDownloader.ModuleDownloaderCallBack callback) {
        this.downloader = downloader;
        this.tracker = tracker;
        this.localOnly = localOnly;
        this.callback = callback;
    }

    @Override
    public void failure(Call<ElsaContents> call, Throwable t) {
        tracker.onFinish("NOT OK", RetrofitUtils.getErrorMessageAmplitude(t));
        // The result is ignored; the call is made only for its side effect with the true argument.
        NetworkUtils.isNetworkAvailable(true);
        if (callback != null) {
            callback.onFailure("", "");
        }
    }

    @Override
    public void response(Call<ElsaContents> call, Response<ElsaContents> response) {
        ElsaContents contents = response.body();
        // Missing modules, themes or topics count as failure even on a successful HTTP status.
        if (!response.isSuccessful() || contents == null || ListUtils.isNullOrEmpty(contents.getModules()) ||
                ListUtils.isNullOrEmpty(contents.getThemes()) || ListUtils.isNullOrEmpty(contents.getTopics())) {
            tracker.onFinish("NOT OK", response.toString(), response.code());
            if (callback != null) {
                callback.onFailure("", "");
            }
            return;
        }

        // Lesson count is attached before onFinish so it is sent with the finished event.
        tracker.setExtaParams(downloader.buildLessonStats(contents));
        tracker.onFinish();
        // Contents are stored before binding, so the bind step sees them.
        downloader.contentPrefs.updateAppContents(contents);

        // Local-only binds at once; otherwise the user state must be fetched before binding.
        if (localOnly) {
            ContentLoader.bindContentsGlobally(new LocalBindCallback(this));
        } else {
            downloader.userStateHandler.fetchUserState(new UserStateCallback(this));
        }
    }
}
