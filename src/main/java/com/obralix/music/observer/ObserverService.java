/*
 * A started service that registers a content observer on the media store's external audio table.
 * Each change notice restarts a one-second timer on the main looper. When the timer fires, a
 * MediaScanner run starts unless one is already running, and a completed scan posts
 * SONG_LIST_CHANGED on EventBus. onDestroy cancels a pending scan and unregisters the observer.
 */
package com.obralix.music.observer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.obralix.music.actions.MediaScanner;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Watches the media store; when it changes, a scan is posted (once per burst of changes) and the
 * lists are told the songs changed.
 */
public class ObserverService extends Service implements MediaScanner.ScanListener {

    /**
     * Quiet period before scanning. Changes at 0, 400 and 900 ms lead to one scan at 1900 ms.
     */
    private static final long SCAN_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single Runnable so removeCallbacks can find and cancel the pending post.
     */
    private final Runnable scanTask = this::scan;
    private MediaScanner scanner;
    private final ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // Dropping the pending scan before reposting it restarts the timer instead of queuing
            // a second scan.
            handler.removeCallbacks(scanTask);
            handler.postDelayed(scanTask, SCAN_DELAY_MS);
        }
    };

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, ObserverService.class));
        } catch (IllegalStateException e) {
            // not allowed from the background (API 26+): the next start from the foreground starts it
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With true, changes to individual item Uris under the table are reported as well.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so watching
        // resumes.
        return START_STICKY;
    }

    private void scan() {
        // If a change arrives while a scan is running, no second scan starts.
        if (scanner == null || !scanner.isScanning()) {
            scanner = new MediaScanner(this, this);
            scanner.startScan();
        }
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onPathAdded(String fileAdded) {
    }

    @Override
    public void onComplete(List<Song> songs) {
        // Posted after every completed scan, whatever the returned list holds.
        EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
    }

    @Override
    public void onDestroy() {
        // The pending scan is cancelled first, so no scan starts after the service is destroyed.
        handler.removeCallbacks(scanTask);
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
