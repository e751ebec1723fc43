package com.obralix.music;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start command: copies the audio files of -Dmusic=FOLDER into the device's music folder, boots the
 * Application of AndroidManifest.xml, launches the manifest's MAIN/LAUNCHER activity as a launcher would (AppRun) and
 * writes a PNG of the screen (-Dscreenshot, default target/app-launch.png). Runs only when asked:
 *   mvn -q test -Dtest=LaunchApp -Dmusic=/path/to/music
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        copyMusic();
        Activity activity = AppRun.start().get();
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot", "target/app-launch.png")).getAbsoluteFile();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Started " + activity.getApplication().getClass().getName() + " -> "
                + activity.getClass().getName() + "; screenshot " + out);
    }

    /** Copies the folder named by -Dmusic (with its subfolders) into the device's Music folder. */
    private static void copyMusic() throws Exception {
        String from = System.getProperty("music");
        if (from == null || from.isEmpty()) return;
        File src = new File(from).getAbsoluteFile();
        File dst = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        for (File f : Files.walk(src.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
            if (!f.isFile()) continue;
            File to = new File(dst, src.toPath().relativize(f.toPath()).toString());
            to.getParentFile().mkdirs();
            Files.copy(f.toPath(), to.toPath());
        }
        System.out.println("Copied " + src + " to " + dst);
    }
}
