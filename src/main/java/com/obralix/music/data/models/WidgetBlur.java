package com.obralix.music.data.models;

/**
 * The look a user chose for one home-screen widget: background opacity and round corners.
 */
public class WidgetBlur {

    public final int appWidgetId;
    public final float opacity;
    public final boolean roundCorners;

    public WidgetBlur(int appWidgetId, float opacity, boolean roundCorners) {
        this.appWidgetId = appWidgetId;
        this.opacity = opacity;
        this.roundCorners = roundCorners;
    }
}
