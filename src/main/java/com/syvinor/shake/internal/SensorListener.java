/*
 * Forwards registration calls to a SensorManager passed in at construction.
 */
package com.syvinor.shake.internal;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * The sensor registry backed by the platform's SensorManager.
 */
public class SensorListener implements SensorRegistry {

  private final SensorManager sensorManager;

  public SensorListener(SensorManager sensorManager) {
    this.sensorManager = sensorManager;
  }

  @Override
  public void registerListener(SensorEventSink listener, Sensor sensor) {
    // Without an explicit rate, listeners get the game delay, a fairly fast sampling rate.
    registerListenerWithRate(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
  }

  @Override
  public void registerListenerWithRate(SensorEventSink listener, Sensor sensor, int rate) {
    sensorManager.registerListener(listener, sensor, rate);
  }

  @Override
  public Sensor getSensor(int type) {
    // Returns null when the device has no sensor of that type.
    return sensorManager.getDefaultSensor(type);
  }

  @Override
  public void unregisterListener(SensorEventSink listener) {
    // Removes the listener from every sensor it was registered for.
    sensorManager.unregisterListener(listener);
  }
}
