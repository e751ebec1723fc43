// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (not served here): an ad
// request; no ad is ever served for it.
package com.google.android.gms.ads;

public class AdRequest {
    // The error code the stand-in ads report: no ad to fill the request.
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        // Test devices only matter to a real ad server.
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
