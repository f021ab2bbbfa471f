/*
 * Resumes a pending lesson audio download from the URL and path stored for a lesson id.
 * resumeDownload splits the entry and streams the response into the file on OkHttp's worker
 * thread. It then removes the entry and posts onDone to the UI thread; release cancels the latest
 * request.
 */
package lib.app.core.ui.game.question;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finishes lesson audio downloads that were left unfinished. Each pending entry is kept in
 * preferences under the lesson id as "url|destination path" and removed once its file is written.
 */
public class LessonAudioLoader {
    private static final String PREFS_NAME = "lesson_audio_loader";

    private final Activity activity;
    private final SharedPreferences pendingDownloads;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Holds only the latest request, so release reaches just that one.
     */
    private Call call;

    public LessonAudioLoader(Activity activity) {
        this.activity = activity;
        this.pendingDownloads = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getPendingDownload(String lessonId) {
        return lessonId == null ? null : pendingDownloads.getString(lessonId, null);
    }

    public void resumeDownload(final String lessonId, final Runnable onDone) {
        String entry = getPendingDownload(lessonId);
        // Splits at the last '|', so the URL may contain '|' but the path cannot:
        // "a|b|/files/x.mp3" gives the URL "a|b" and the path "/files/x.mp3".
        int separator = entry == null ? -1 : entry.lastIndexOf('|');
        // Returns without a callback when there is no entry, no '|', or an empty URL part
        // (separator at 0).
        if (separator <= 0) {
            return;
        }
        final File destination = new File(entry.substring(separator + 1));
        call = client.newCall(new Request.Builder().url(entry.substring(0, separator)).build());
        call.enqueue(new Callback() {
            // A failed request leaves the entry in place for a later try, and onDone does not run.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    // Missing folders are created first. If that fails, the error appears as an
                    // IOException when the file stream opens.
                    File parent = destination.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(destination)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // Removed only after the whole body is written; an IOException while copying
                    // leaves the entry for another try.
                    pendingDownloads.edit().remove(lessonId).apply();
                    if (onDone != null) {
                        // OkHttp calls back on a worker thread, so onDone is moved to the UI
                        // thread.
                        activity.runOnUiThread(onDone);
                    }
                } finally {
                    // Runs on every path, including the early return, so the response is always
                    // closed.
                    response.close();
                }
            }
        });
    }

    public void release() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
