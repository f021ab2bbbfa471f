// Stand-in for Firebase Performance's Trace (the performance SDK is not on Maven Central): a named
// timer with attributes, kept on the device.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startMillis = -1;
    private long stopMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() {
        // A second start() restarts the timer here, even after stop(); the SDK ignores a repeated
        // start.
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis >= 0 && stopMillis < 0) {
            stopMillis = SystemClock.elapsedRealtime();
        }
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }

    public boolean isStopped() {
        return stopMillis >= 0;
    }

    public long getDurationMillis() {
        return isStopped() ? stopMillis - startMillis : -1;
    }
}
