package com.obralix.music.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * One ad slot's banner, shared by the screens that show it (the statics below). AdManager makes
 * and places the view. A unit that fails to load is replaced by the next unit id; when the last
 * one fails the view is dropped (getAdView() is null) and the slot it sits in collapses.
 */
public class AdsManager {
    public static AdsManager instance;
    public static AdsManager exitAds;
    public static AdsManager backAds;
    public static AdsManager choiceAds;
    public static AdsManager bannerAds;
    public static AdsManager emptyScreenAd;
    public static AdsManager emptyListAd;
    public static AdsManager emptyStateAd;
    public static AdsManager nativeAd;
    public static AdsManager playerAds;
    public static AdsManager primaryDialogAd;
    public static AdsManager secondaryDialogAd;

    private final Context context;
    private final String[] unitIds;
    private final boolean largeBanner;
    private AdListener listener;
    private View.OnClickListener onFailed;
    private ViewGroup container;
    private View.OnClickListener dismissListener;
    private AdView adView;

    AdsManager(Context context, String[] unitIds, boolean largeBanner, AdListener listener, View.OnClickListener onFailed) {
        this.context = context.getApplicationContext();
        this.unitIds = unitIds;
        this.largeBanner = largeBanner;
        this.listener = listener;
        this.onFailed = onFailed;
        load(0);
    }

    public AdView getAdView() {
        return adView;
    }

    // The banner strip of a screen; the unit ids were fixed when the ad was built.
    public void show(ViewGroup container, String admobId, String nativeId, String bannerId) {
        addToContainer(container);
    }

    public void addToContainer(ViewGroup container) {
        loadAds(container, listener, null);
    }

    // Places the ad in container; the listener hears the ad's events from now on, and dialog ads
    // get a label that calls dismissListener.
    public void loadAds(ViewGroup container, AdListener listener, View.OnClickListener dismissListener) {
        this.container = container;
        this.listener = listener;
        this.dismissListener = dismissListener;
        AdManager.showAd(container, adView, dismissListener);
    }

    private void load(int index) {
        AdListener relay = new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                onLoadFailed(index, errorCode);
            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        };
        adView = largeBanner ? AdManager.createLargeBannerAd(context, unitIds[index], relay)
                : AdManager.createBannerAd(context, unitIds[index], relay);
    }

    private void onLoadFailed(int index, int errorCode) {
        if (index + 1 < unitIds.length) {
            load(index + 1);
        } else {
            adView = null;
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
            }
            if (onFailed != null && container != null) {
                onFailed.onClick(container);
            }
        }
        // The slot shows the next unit, or collapses once none is left.
        if (container != null) {
            AdManager.showAd(container, adView, dismissListener);
        }
    }
}
