package ads.support;

import android.adservices.measurement.MeasurementManager;

/**
 * Thin final subclass; all behaviour comes from MeasurementClientBase.
 */
public final class MeasurementClient extends MeasurementClientBase {
    public MeasurementClient(MeasurementManager measurementManager) {
        super(measurementManager);
    }
}
