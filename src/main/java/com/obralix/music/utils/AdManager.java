/*
 * Builds Google Mobile Ads banner and interstitial ads and places banners into host containers.
 * Each create method chooses a debug unit id from string resources when AppConfig.TEST_ADS is set,
 * and loads the ad at once with a request from buildAdRequest. In test mode that request also
 * carries the test device id. showAd later moves a built AdView into a container, or hides the
 * container when ads are off. It wraps the two dialog ads held by AdsManager in a scrollable box
 * under a dismiss or remove-ads label. The public adClicked flag is set only when that dismiss
 * label is tapped.
 */
package com.obralix.music.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obralix.music.AppConfig;
import com.obralix.music.R;

public class AdManager {
    /**
     * Becomes true when a dialog ad's dismiss label is tapped; nothing in this class ever sets it
     * back to false.
     */
    public static boolean adClicked;

    /**
     * The test device id is added only in test mode, so production requests carry no device
     * registration.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AppConfig.TEST_ADS) {
            builder.addTestDevice(ToastUtils.getTestDeviceId(context));
        }
        return builder.build();
    }

    /**
     * An AdView can have only one parent, so it is detached from its old parent before being added
     * here. The early returns cover an ad already placed in this container, directly or through
     * the dialog wrapper, and skip rebuilding a layout that already shows it. Any exception is
     * printed and swallowed, which leaves the views as far as they got.
     */
    public static void showAd(final ViewGroup container, AdView adView, final View.OnClickListener dismissListener) {
        try {
            // When ads are off or no view was built, both the container and an enclosing parent
            // with id layoutAd are hidden, so no empty slot takes up space.
            if (!AppConfig.adsEnabled || adView == null) {
                container.setVisibility(View.GONE);
                if (container.getParent() != null && ((View) container.getParent()).getId() == R.id.layoutAd) {
                    ((View) container.getParent()).setVisibility(View.GONE);
                }
                return;
            }
            adView.setVisibility(View.VISIBLE);
            if (adView.getParent() != null) {
                if (adView.getParent() == container) {
                    return;
                }

                // A dialog ad sits inside a LinearLayout, then a ScrollView, then the container.
                // For these ads the parent of the ad's grandparent is compared with the container,
                // not the ad's direct parent.
                if ((AdsManager.primaryDialogAd != null && adView == AdsManager.primaryDialogAd.getAdView()) || (AdsManager.secondaryDialogAd != null && adView == AdsManager.secondaryDialogAd.getAdView())) {
                    if (adView.getParent() != null && adView.getParent().getParent() != null && adView.getParent().getParent().getParent() == container) {
                        return;
                    }
                }

                ((ViewGroup) adView.getParent()).removeAllViews();
            }

            // The container and its layoutAd parent are made visible again, which undoes a hide
            // done earlier by the disabled branch.
            container.setVisibility(View.VISIBLE);
            if (container.getParent() != null && ((View) container.getParent()).getId() == R.id.layoutAd) {
                ((View) container.getParent()).setVisibility(View.VISIBLE);
            }

            // This clears whatever the container held before, including an earlier dialog wrapper,
            // so views do not pile up across calls.
            container.removeAllViews();

            // Dialog ads get a grey bold label above the scrolled ad. With a dismiss listener the
            // label hides the container and forwards the click; with none, it opens the store
            // page.
            if ((AdsManager.primaryDialogAd != null && adView == AdsManager.primaryDialogAd.getAdView()) || (AdsManager.secondaryDialogAd != null && adView == AdsManager.secondaryDialogAd.getAdView())) {
                ScrollView scrollView = new ScrollView(container.getContext());
                LinearLayout layout = new LinearLayout(container.getContext());

                TextView textView = new TextView(container.getContext());

                if (dismissListener != null) {
                    textView.setText(R.string.string_ad_dismiss);
                    textView.setOnClickListener(view -> onAdDismissed(container, dismissListener, view));
                } else {
                    textView.setText(R.string.string_remove_ads);
                    textView.setOnClickListener(AdManager::openAppStorePage);
                }

                textView.setTextColor(Color.GRAY);
                textView.setGravity(Gravity.RIGHT);
                textView.setTypeface(null, Typeface.BOLD);

                layout.addView(adView);
                scrollView.addView(layout);
                container.addView(textView);
                // setPadding takes raw pixels, so the 8 is not scaled for screen density.
                container.setPadding(8, 8, 8, 8);
                container.setBackgroundResource(R.drawable.shape_background_with_fill_color);
                // The label is added first, so it comes before the scroll view in the container's
                // child order.
                container.addView(scrollView);
            } else {
                container.addView(adView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * adClicked is set before the container is hidden and the caller's listener gets the tapped
     * label view.
     */
    private static void onAdDismissed(ViewGroup container, View.OnClickListener dismissListener, View view) {
        adClicked = true;
        container.setVisibility(View.GONE);
        dismissListener.onClick(view);
    }

    private static void openAppStorePage(View view) {
        IntentUtils.openAppStore(view.getContext());
    }

    /**
     * A null container is ignored. Passing no dismiss listener means a dialog ad gets the
     * remove-ads label instead of a dismiss label.
     */
    public static void showAdView(final ViewGroup container, AdView adView) {
        if (container != null) {
            showAd(container, adView, null);
        }
    }

    /**
     * The ad is built on the application context rather than the given one. It starts GONE and
     * becomes visible only when showAd places it.
     */
    public static AdView createBannerAd(Context context, String idBanner, AdListener adListener) {
        String unitId = AppConfig.TEST_ADS ? context.getString(R.string.debug_default_admod_id) : idBanner;
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);

        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /**
     * Same as createBannerAd with the larger size, except that here the listener is attached after
     * loadAd has been called.
     */
    public static AdView createLargeBannerAd(Context context, String idBanner, AdListener adListener) {
        String unitId = AppConfig.TEST_ADS ? context.getString(R.string.debug_default_admod_id) : idBanner;
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(unitId);

        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        return adView;
    }

    /**
     * Starts from the default interstitial id in resources. In test mode the debug id is picked
     * here and again in createInterstitialAdWithId, which gives the same result.
     */
    public static InterstitialAd createInterstitialAd(Context context, AdListener listener) {
        final String interstitialId = context.getString(R.string.default_admob_interstitial_id);
        String unitId = AppConfig.TEST_ADS ? context.getString(R.string.debug_default_admod_int_id) : interstitialId;
        return createInterstitialAdWithId(context, unitId, listener);
    }

    /**
     * In test mode the given id is replaced by the debug interstitial id. Loading starts before
     * the ad is returned.
     */
    public static InterstitialAd createInterstitialAdWithId(Context context, String interstitialId, AdListener listener) {
        String unitId = AppConfig.TEST_ADS ? context.getString(R.string.debug_default_admod_int_id) : interstitialId;
        InterstitialAd ad = new InterstitialAd(context.getApplicationContext());
        ad.setAdUnitId(unitId);
        if (listener != null) ad.setAdListener(listener);
        ad.loadAd(buildAdRequest(context));
        return ad;
    }
}
