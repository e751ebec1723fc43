// Stands in for the device's wallpaper in the host run: apps may not read it (as on newer systems) and none is
// live. (Robolectric's own wallpaper shadow needs classes SDK 35's android-all lacks.)
// Use with @Config(shadows = NoWallpaper.class).
package com.obralix.music.device;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class NoWallpaper {

    @Implementation
    protected Drawable getDrawable() {
        throw new SecurityException("apps may not read the wallpaper");
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
