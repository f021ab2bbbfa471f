package com.syvinor.shake.internal;

import android.hardware.Sensor;

/**
 * Sensor access behind an interface, so callers do not depend on SensorManager directly.
 */
public interface SensorRegistry {
  void registerListener(SensorEventSink listener, Sensor sensor);

  void registerListenerWithRate(SensorEventSink listener, Sensor sensor, int rate);

  Sensor getSensor(int type);

  void unregisterListener(SensorEventSink listener);
}
