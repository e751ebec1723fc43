// Stands in for a removable SD card in the host run: the app's external files folders name a second volume (a
// folder of the run's temp directory), as on a phone with a card. Use with @Config(shadows = SdCard.class).
package com.obralix.music.device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

@Implements(className = "android.app.ContextImpl")
public class SdCard extends ShadowContextImpl {
    private static File root;

    /** The card's root folder. */
    public static File root() {
        if (root == null) {
            root = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        }
        return root;
    }

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File own = new File(root(), "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
        own.mkdirs();
        return new File[]{getExternalFilesDir(type), own};
    }

    @Resetter
    public static void reset() {
        root = null;
        ShadowContextImpl.reset();
    }
}
