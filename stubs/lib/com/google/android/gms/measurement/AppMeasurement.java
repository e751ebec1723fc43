// Stand-in for Google's measurement SDK class com.google.android.gms.measurement.AppMeasurement (not
// served here): holds whether measurement is on; nothing is measured or sent.
package com.google.android.gms.measurement;

public class AppMeasurement {
    private volatile boolean measurementEnabled;

    public AppMeasurement(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    public void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
    }
}
