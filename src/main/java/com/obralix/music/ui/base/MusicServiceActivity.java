package com.obralix.music.ui.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listeners.PlaybackListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Binds the music service for the activity's lifetime and fans playback events out to registered
 * listeners, driven by service connection and broadcasts.
 */
public abstract class MusicServiceActivity extends BaseActivity implements PlaybackListener {

    public static final String TAG = "b";

    private MusicPlayer.ServiceToken serviceBinding;
    private PlaybackReceiver playbackReceiver;
    private boolean receiverRegistered;
    /**
     * A listener added twice gets each event twice; remove drops one occurrence. Adding or
     * removing during a dispatch loop throws ConcurrentModificationException.
     */
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate( bundle );
        // Connecting registers the broadcast receiver through onSongChanged; disconnecting
        // unregisters it through onPlaybackStopped.
        serviceBinding = MusicPlayer.bind( this, new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
                onSongChanged();
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                onPlaybackStopped();
            }
        } );
    }

    @Override
    protected void onDestroy() {
        // super runs first and closes the dialogs; unbinding and unregistering follow.
        super.onDestroy();
        MusicPlayer.unbind( serviceBinding );
        if (receiverRegistered) {
            unregisterReceiver( playbackReceiver );
            receiverRegistered = false;
        }
    }

    public void addPlaybackListener(PlaybackListener observer) {
        if (observer != null)
            listeners.add(observer);
    }

    public void removeListener(PlaybackListener playbackListener){
        if (playbackListener != null)
            listeners.remove(playbackListener);
    }


    @Override
    public void onSongChanged() {
        // The flag prevents double registration, since this runs on every connect as well as on
        // other calls.
        if (!receiverRegistered) {
            playbackReceiver = new PlaybackReceiver( this );

            final IntentFilter filter = new IntentFilter();
            // Play and pause changes
            filter.addAction( "com.obralix.music.mp3.mp3player.playstatechanged" );
            // Shuffle and repeat changes
            filter.addAction( "com.obralix.music.mp3.mp3player.shufflemodechanged" );
            filter.addAction( "com.obralix.music.mp3.mp3player.repeatmodechanged" );
            // Track changes
            filter.addAction( "com.obralix.music.mp3.mp3player.metachanged" );
            filter.addAction( "com.obralix.music.mp3.mp3player.queuechanged" );

            filter.addAction( "com.obralix.music.mp3.mp3player.mediastorechanged" );

            registerReceiver( playbackReceiver, filter );
            receiverRegistered = true;
        }
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onSongChanged();
            }
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Broadcasts stop after this until the next onSongChanged registers again.
        if (receiverRegistered) {
            unregisterReceiver( playbackReceiver );
            receiverRegistered = false;
        }
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onPlaybackStopped();
            }
        }
    }

    @Override
    public void onPlaybackStarted() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onPlaybackStarted();
            }
        }
    }

    @Override
    public void onPlaybackError() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onPlaybackError();
            }
        }
    }

    @Override
    public void onProgressUpdate() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onProgressUpdate();
            }
        }
    }

    @Override
    public void onPlaybackPrepared() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onPlaybackPrepared();
            }
        }
    }

    @Override
    public void onRepeatChanged() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onRepeatChanged();
            }
        }
    }

    @Override
    public void onShuffleChanged() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onShuffleChanged();
            }
        }
    }

    /**
     * Holds the activity weakly so a receiver left registered cannot keep it alive; events
     * arriving after collection are dropped.
     */
    private static final class PlaybackReceiver extends BroadcastReceiver {

        private final WeakReference<MusicServiceActivity> activityRef;

        public PlaybackReceiver(final MusicServiceActivity activity) {
            activityRef = new WeakReference<>( activity );
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final MusicServiceActivity activity = activityRef.get();
            if (activity != null) {
                // Each action goes to one activity callback, which then fans it out to the
                // listeners.
                switch (action) {
                    case "com.obralix.music.mp3.mp3player.metachanged":
                        activity.onPlaybackStarted();
                        break;
                    case "com.obralix.music.mp3.mp3player.queuechanged":
                        activity.onPlaybackError();
                        break;
                    case "com.obralix.music.mp3.mp3player.playstatechanged":
                        activity.onProgressUpdate();
                        break;
                    case "com.obralix.music.mp3.mp3player.repeatmodechanged":
                        activity.onRepeatChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.shufflemodechanged":
                        activity.onShuffleChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.mediastorechanged":
                        activity.onPlaybackPrepared();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
