// Stand-in for Firebase's com.google.firebase.DataCollectionDefaultChange (not served here): the event
// payload saying whether data collection is now on by default.
package com.google.firebase;

public class DataCollectionDefaultChange {
    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
