package com.obralix.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.obralix.music.device.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start command: copies the audio files of -Dmusic=FOLDER into the device's music folder, boots the
 * Application of AndroidManifest.xml, launches the manifest's MAIN/LAUNCHER activity as a launcher would and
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
        MediaStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("No MAIN/LAUNCHER activity in the manifest.");
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher activity " + launch.getComponent().getClassName() + " is not built yet.");
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot", "target/app-launch.png")).getAbsoluteFile();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Started " + app.getClass().getName() + " -> " + cls.getName() + "; screenshot " + out);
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
