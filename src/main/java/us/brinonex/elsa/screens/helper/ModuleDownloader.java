package us.brinonex.elsa.screens.helper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import us.brinonex.elsa.analytics.ServerRequestEventTracker;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.content.server.model.ElsaContents;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.prefs.ContentPrefs;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.utils.ListUtils;

/**
 * Starts the contents download and chains binding, user-state fetch and subscription load; the
 * caller's callback hears the final outcome.
 */
class ModuleDownloader {

    public interface ModuleDownloaderCallBack {
        void onSuccess();

        void onFailure(String title, String msg);
    }

    final ScreenBase screen;
    final ContentPrefs contentPrefs;
    final UserStateHandler userStateHandler;

    public ModuleDownloader(ScreenBase screen, Preference preference) {
        this.screen = screen;
        this.userStateHandler = new UserStateHandler(screen, preference);
        this.contentPrefs = preference.getContentPrefs();
    }

    /**
     * Downloads the contents and binds them; unless localOnly is set, the user state is fetched first.
     */
    public void downloadModules(final ModuleDownloaderCallBack callback, final boolean localOnly) {
        final ServerRequestEventTracker requestEventTracker = new ServerRequestEventTracker("GET", "modules/download");
        // The contents request uses a 20 second timeout.
        Call<ElsaContents> call = ContentServerClientConfig.getContentServerInterfaceTimeOut(20).getContents();
        call.enqueue(new ContentsCallback(this, requestEventTracker, localOnly, callback));
        // The tracker is started after enqueue; enqueue only schedules the call, so the start is
        // recorded before any response is handled.
        requestEventTracker.onStart();
    }

    /**
     * Counts lessons across all modules for the request event; null modules or lesson lists count
     * as zero, e.g. modules with 3, null and 5 lessons give 8.
     */
    final Map<String, Object> buildLessonStats(ElsaContents contents) {
        int totalLessons = 0;
        if (contents != null && !ListUtils.isNullOrEmpty(contents.getModules())) {
            for (Module module : contents.getModules()) {
                totalLessons += (module != null && !ListUtils.isNullOrEmpty(module.getLessons())) ? module.getLessons().size() : 0;
            }
        }

        Map<String, Object> eventParamsMap = new HashMap<>();
        eventParamsMap.put("Number of Lessons", totalLessons);

        return eventParamsMap;
    }
}
