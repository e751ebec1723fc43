package com.obralix.music;

/**
 * App-wide switches for ads and the pro version.
 */
public class AppConfig {
    // Ads are shown in the free version (the ads library here never loads one).
    public static boolean adsEnabled = true;
    // Test ad unit ids instead of the real ones.
    public static boolean TEST_ADS = false;
    // The pro version is a separate purchase; this build is never pro.
    public static final boolean isProVersion = false;
}
