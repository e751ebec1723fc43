/*
 * Checks that when both ad units given to loadAds fail, AdsManager keeps no ad view, passes the
 * container to the failure listener and hides it.
 */
package com.obralix.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    @Test
    public void slotCollapsesWhenEveryUnitFailsToLoad() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        // This is a one-element array because the lambda can only capture effectively final locals
        // but must hand back the view it receives.
        View[] failedIn = new View[1];

        AdsManager ads = new AdsBuilder(context).loadAds(container, null, view -> failedIn[0] = view, "unit-1", "unit-2");
        // Idling lets work posted to the main looper finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ads.getAdView());
        assertSame(container, failedIn[0]);
        assertEquals(View.GONE, container.getVisibility());
    }
}
