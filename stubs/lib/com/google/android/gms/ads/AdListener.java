// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served here): the ad
// callbacks the app overrides. With the stand-in ads only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
