package com.syvinor.shake.internal;

import android.hardware.SensorEventListener;

/**
 * A listener that the SDK's sensor registry hands to the platform's sensor service.
 */
public interface SensorEventSink extends SensorEventListener {
}
