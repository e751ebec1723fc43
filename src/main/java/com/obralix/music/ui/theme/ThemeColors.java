package com.obralix.music.ui.theme;

/**
 * One theme: the gradient behind screens and dialogs, and the background of popup menus.
 */
public class ThemeColors {
    // @ColorRes ids of the gradient's two ends
    public final int startColor;
    public final int endColor;
    // @DrawableRes id of popup menu backgrounds
    public final int backgroundRes;

    public ThemeColors(int startColor, int endColor, int backgroundRes) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.backgroundRes = backgroundRes;
    }
}
