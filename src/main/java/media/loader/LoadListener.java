package media.loader;

import android.net.Uri;
import android.os.SystemClock;

import java.util.HashMap;

public final class LoadListener implements Listener {
    public final DownloadManager owner;

    public LoadListener(DownloadManager downloadManager) {
        this.owner = downloadManager;
    }

    @Override
    public final void unregister() {
        this.owner.listeners.remove(this);
    }

    @Override
    public final boolean onLoadError(Uri uri, A8.RequestResult result, boolean forced) {
        DownloadManager downloadManager = this.owner;
        HashMap hashMap = downloadManager.states;
        Object obj = downloadManager.snapshot;
        // Backoff is decided only when there is no snapshot; in every case the method returns
        // false.
        if (obj == null) {
            // Uses the monotonic clock, the same base assumed for excludeUntilMs.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Playlist playlist = downloadManager.playlist;
            String tag = t1.LogTags.TAG;
            // Count the segments whose backoff period has not yet run out.
            int i = 0;
            for (int i2 = 0; i2 < playlist.segments.size(); i2++) {
                BackoffState state = (BackoffState) hashMap.get(((Segment) playlist.segments.get(i2)).uri);
                if (state != null && elapsedRealtime < state.excludeUntilMs) {
                    i++;
                }
            }
            // The last two values are the total segment count and the number of segments currently
            // excluded. For example, 5 segments with 2 still backing off give (1, 0, 5, 2).
            R1.BackoffParams params = new R1.BackoffParams(1, 0, downloadManager.playlist.segments.size(), i);
            D2.Result decision = H6.Retrier.selectFallback(params, result);
            // Decision type 2 excludes the failed URI for the returned duration. A URI without
            // stored state is left as it is.
            if (decision != null && decision.type == 2) {
                BackoffState failed = (BackoffState) hashMap.get(uri);
                if (failed != null) {
                    BackoffState.excludeFor(failed, decision.durationMs);
                }
            }
        }
        return false;
    }
}
