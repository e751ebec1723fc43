// Stand-in for the measurement SDK's internal start-up options (obfuscated in the SDK itself, so it has
// no public name; AnalyticsConnectorImpl calls it as measurement.a.m): built from the Bundle that
// carries "dataCollectionDefaultEnabled".
package com.google.android.gms.measurement.a;

import android.os.Bundle;

public class m {
    final boolean dataCollectionDefaultEnabled;

    private m(boolean dataCollectionDefaultEnabled) {
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public static m a(Bundle bundle) {
        return new m(bundle.getBoolean("dataCollectionDefaultEnabled", true));
    }
}
