/*
 * Copies the display metrics of the context's resources into a Point, x holding the width.
 */
package com.obralix.music.pservices.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /** The screen's width and height in pixels. */
    public static Point getScreenSize(Context context) {
        // The metrics follow the current configuration, so the two values swap on rotation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
