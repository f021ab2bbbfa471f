/*
 * Holds a process-wide refresh flag that callers set through an instance.
 */
package helper;

/**
 * Marks that the data shown by the screens must be reloaded, e.g. after another account signed in.
 */
public class DataRefreshHelper {
    /**
     * Static, so every instance writes the same flag.
     */
    private static boolean refreshNeeded = false;

    public void setRefreshNeeded(boolean needed) {
        refreshNeeded = needed;
    }
}
