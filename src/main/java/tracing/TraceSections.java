package tracing;

import android.os.Trace;

/**
 * Static wrappers around {@link Trace} for asynchronous sections, counters and
 * the check whether tracing is enabled.
 */

public abstract class TraceSections {

/**
 * <p>Begins an asynchronous Trace Section. The same section name and cookie
 * are passed again when the section ends.</p>
 *
 * @param sectionName name of the section to start
 * @param cookie      identifier of the section, used again when it ends
 * @see TraceSections#endAsync(String, int)
 */
public static void beginAsync(final String sectionName, final int cookie) {
    // The cookie must be unique among sections of the same name that are open at once, so
    // overlapping sections can be told apart when they end.
    android.os.Trace.beginAsyncSection(sectionName, cookie);
}

/**
 * <p>Ends an asynchronous Trace Section previously started through
 * {@link TraceSections#beginAsync(String, int)} with the same name and cookie.</p>
 *
 * @param sectionName name of the section to end
 * @param cookie      identifier the section was started with
 * @see TraceSections#beginAsync(String, int)
 */
public static void endAsync(final String sectionName,
                            final int cookie) {
    // Ending only matches when both name and cookie equal the values given to beginAsync; a
    // mismatch leaves the section open.
    android.os.Trace.endAsyncSection(sectionName, cookie);
}

/**
 * Wrapper around {@link Trace#isEnabled()}.
 *
 * @return true if tracing is currently enabled, false otherwise
 * @see Trace#isEnabled()
 */
public static boolean isTracing() {
    return Trace.isEnabled();
}

/**
 * <p>Sets the value of a named trace counter.</p>
 *
 * @param counterValue     the numeric value of the counter at the moment of the call.
 * @param counterValueName the counter's name
 */
public static void setCounterValue(final int counterValue, final String counterValueName) {
    // Argument order is swapped relative to this method's own parameters: Trace takes the name
    // first, then the value.
    Trace.setCounter(counterValueName, counterValue);
}

}
