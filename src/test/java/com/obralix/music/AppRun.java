package com.obralix.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.obralix.music.data.TestAudio;
import com.obralix.music.device.MediaStoreProvider;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.device.PlaybackDevice;
import com.obralix.music.ui.main.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a user starts it: the device's media store and player, the storage permission granted, the
 * manifest's launcher activity started and left past its splash and first scan.
 */
public final class AppRun {

    private AppRun() {
    }

    /** The device's music folder. */
    public static File musicDir() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
    }

    /** Three tagged songs in two folders of the music folder: two by "Ann" on "Blue", one by "Bob" on "Late". */
    public static void addSongs() throws Exception {
        TestAudio.wav(new File(musicDir(), "Rock/a.wav"), "Alpha", "Blue", "Ann", 1, 2019);
        TestAudio.wav(new File(musicDir(), "Rock/b.wav"), "Beta", "Blue", "Ann", 2, 2019);
        TestAudio.wav(new File(musicDir(), "Jazz/c.wav"), "Gamma", "Late", "Bob", 1, 2021);
    }

    /** Installs the device stand-ins and grants what a user grants at the first start. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        PlaybackDevice.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ButterKnife's click debounce is reopened by a main-looper post; Robolectric drops the posts an
        // earlier test left pending, which would leave every bound click of this test ignored.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        return app;
    }

    /** Starts the launcher activity and lets its splash and first scan end. */
    public static ActivityController<MainActivity> start() {
        Application app = device();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ScanEnd scan = new ScanEnd();
        EventBus.getDefault().register(scan);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // A busy machine may take longer than the splash over the first scan.
        waitUntil(() -> scan.done, 20000);
        EventBus.getDefault().unregister(scan);
        settle();
        return controller;
    }

    /** Hears the end of a scan: MainPresenter posts SONG_LIST_CHANGED. */
    public static class ScanEnd {
        volatile boolean done;

        @Subscribe
        public void onEvent(MessageEvent event) {
            done |= event.getType() == EventType.SONG_LIST_CHANGED;
        }
    }

    /** Lets background work (scans, Rx io threads) finish and runs what it posts to the main thread. */
    public static void settle() {
        waitUntil(() -> false, 600);
    }

    /** Runs the main looper until the condition holds or the time (ms) is up; returns the condition. */
    public static boolean waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
