/*
 * Keeps a running byte total over every reported download; it never resets, so starting again from
 * zero needs a new tracker.
 */
package helpers;

/**
 * Counts the bytes of the lesson downloads of the lesson list.
 */
public class DownloadProgressTracker {

    private long bytesDownloaded;

    public void onBytesDownloaded(long bytes) {
        bytesDownloaded += bytes;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }
}
