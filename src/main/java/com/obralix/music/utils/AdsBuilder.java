package com.obralix.music.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

/**
 * Builds an AdsManager for a slot and, when a container is given, places it there at once.
 */
public class AdsBuilder {
    private final Context context;

    public AdsBuilder(Context context) {
        this.context = context;
    }

    // A screen's bottom banner. The app has no Facebook ads SDK, so only the AdMob unit is loaded.
    public AdsManager show(ViewGroup container, String admobId, String facebookNativeId, String facebookBannerId) {
        AdsManager ads = new AdsManager(context, new String[]{admobId}, false, null, null);
        ads.addToContainer(container);
        return ads;
    }

    public AdsManager createAds(ViewGroup container, String unitId, String fallbackUnitId) {
        return createAdsFromIds(container, null, null, new String[]{unitId, fallbackUnitId});
    }

    // onFailed runs with the container once every unit has failed.
    public AdsManager loadAds(ViewGroup container, AdListener listener, View.OnClickListener onFailed, String unitId, String fallbackUnitId) {
        return createAdsFromIds(container, listener, onFailed, new String[]{unitId, fallbackUnitId});
    }

    // The units are tried in order.
    public AdsManager createAdsFromIds(ViewGroup container, AdListener listener, View.OnClickListener onFailed, String[] unitIds) {
        AdsManager ads = new AdsManager(context, unitIds, true, listener, onFailed);
        if (container != null) {
            ads.loadAds(container, listener, null);
        }
        return ads;
    }
}
