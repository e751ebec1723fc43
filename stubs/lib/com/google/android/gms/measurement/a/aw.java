// Stand-in for the measurement SDK's internal service (obfuscated in the SDK itself, so it has no
// public name; AnalyticsConnectorImpl calls it as measurement.a.aw): one per process, made with the
// options of the first call, and handing out its AppMeasurement through i().
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public class aw {
    private static aw instance;
    private final AppMeasurement appMeasurement;

    private aw(m options) {
        appMeasurement = new AppMeasurement(options.dataCollectionDefaultEnabled);
    }

    public static synchronized aw a(Context context, m options) {
        if (instance == null) {
            instance = new aw(options);
        }
        return instance;
    }

    public AppMeasurement i() {
        return appMeasurement;
    }
}
