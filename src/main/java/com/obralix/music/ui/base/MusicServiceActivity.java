/*
 * Activity base that stays bound to the music service for its lifetime and passes playback changes
 * on to registered PlaybackListeners. Binding in onCreate leads to onServiceConnected, which
 * registers a receiver for six service broadcast actions. Each broadcast maps to one
 * PlaybackListener method, which this class then calls on every listener in the list. A disconnect
 * unregisters the receiver and notifies listeners, and onDestroy unbinds and unregisters if still
 * registered.
 */
package com.obralix.music.ui.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listeners.PlaybackListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class MusicServiceActivity extends BaseActivity implements PlaybackListener {

    public static final String TAG = "b";

    /**
     * Token returned by MusicPlayer.bind; onDestroy hands it back to MusicPlayer.unbind.
     */
    private MusicPlayer.ServiceToken serviceBinding;
    private PlaybackReceiver playbackReceiver;
    /**
     * Stops the receiver from being registered twice or unregistered when it is not registered;
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean receiverRegistered;
    /**
     * Duplicates are allowed, so a listener added twice gets each event twice, and removeListener
     * drops only one occurrence. Every relay loop iterates this list directly, so listeners should
     * not add or remove themselves from inside a callback.
     */
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate( bundle );
        // Connecting registers the broadcast receiver through onServiceConnected; disconnecting
        // unregisters it through onServiceDisconnected.
        serviceBinding = MusicPlayer.bind( this, new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
                MusicServiceActivity.this.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                MusicServiceActivity.this.onServiceDisconnected();
            }
        } );
    }

    /**
     * super.onDestroy runs first, which closes dialogs and sends ON_DESTROY; the service is
     * unbound and the receiver dropped afterwards.
     */
    @Override
    protected void onDestroy() {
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


    /**
     * The receiver is registered only once per connection, but listeners are notified on every
     * call.
     */
    @Override
    public void onServiceConnected() {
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

            // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so it
            // does not receive broadcasts from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver( playbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED );
            } else {
                registerReceiver( playbackReceiver, filter );
            }
            receiverRegistered = true;
        }
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onServiceConnected();
            }
        }
    }

    @Override
    public void onServiceDisconnected() {
        // Broadcasts stop after this until the next onServiceConnected registers again.
        if (receiverRegistered) {
            unregisterReceiver( playbackReceiver );
            receiverRegistered = false;
        }
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onServiceDisconnected();
            }
        }
    }

    /**
     * This and the relays below call every non-null listener, in the order they were added.
     */
    @Override
    public void onPlayingMetaChanged() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onPlayingMetaChanged();
            }
        }
    }

    @Override
    public void onQueueChanged() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onQueueChanged();
            }
        }
    }

    @Override
    public void onPlayStateChanged() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onPlayStateChanged();
            }
        }
    }

    @Override
    public void onMediaStoreChanged() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onMediaStoreChanged();
            }
        }
    }

    @Override
    public void onRepeatModeChanged() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onRepeatModeChanged();
            }
        }
    }

    @Override
    public void onShuffleModeChanged() {
        for (final PlaybackListener observer : listeners) {
            if (observer != null) {
                observer.onShuffleModeChanged();
            }
        }
    }

    /**
     * Static and holding the activity through a WeakReference, so the registered receiver does not
     * keep the activity reachable; once the activity is collected, broadcasts are ignored.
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
                // Each known action calls exactly one callback, and any other action is ignored.
                switch (action) {
                    case "com.obralix.music.mp3.mp3player.metachanged":
                        activity.onPlayingMetaChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.queuechanged":
                        activity.onQueueChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.playstatechanged":
                        activity.onPlayStateChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.repeatmodechanged":
                        activity.onRepeatModeChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.shufflemodechanged":
                        activity.onShuffleModeChanged();
                        break;
                    case "com.obralix.music.mp3.mp3player.mediastorechanged":
                        activity.onMediaStoreChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
