package com.syvinor.shake.internal;

import android.content.Context;
import android.hardware.SensorManager;

public class SensorProvider {

  private final SensorManager sensorManager;

  /**
   * The service is looked up once, and every registry created here shares it.
   */
  public SensorProvider(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }

  public SensorRegistry createSensorRegistry() {
    return new SensorListener(sensorManager);
  }
}
