/*
 * Shows the playback state on the overlay window and forwards its buttons to MusicPlayer. The
 * constructor inflates the layout, wires the volume bar to the music stream and fills the queue.
 * Attaching to the window registers for the service's playback broadcasts and binds the service;
 * detaching stops the progress poll, unregisters the receiver and unbinds. Every broadcast and the
 * service connection lead to updateSongInfo, which redraws the fields and restarts the progress
 * poll.
 */
package com.obralix.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.ui.player.fragments.playing.PlayingAdapter;
import com.obralix.music.utils.MusicUtils;
import com.obralix.music.utils.ToastUtils;

/**
 * The lock-screen player, shown by LockScreenLauncher as an overlay window: the playing song with its
 * progress, the queue, the music volume and the controls. A tap anywhere else unlocks and opens the app.
 * It binds the music service while it is on screen and follows the service's broadcasts.
 */
public class LockScreenView extends FrameLayout implements ServiceConnection {

    @BindView(R.id.msgNoSong)
    TextView msgNoSong;
    @BindView(R.id.ivCover)
    ImageView ivCover;
    @BindView(R.id.tvSongTitle)
    TextView tvSongTitle;
    @BindView(R.id.tvSongArtist)
    TextView tvSongArtist;
    @BindView(R.id.tvPosition)
    TextView tvPosition;
    @BindView(R.id.pbPlayingSong)
    ProgressBar pbPlayingSong;
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    @BindView(R.id.rvListSong)
    RecyclerView rvListSong;
    @BindView(R.id.ivShuffle)
    AppCompatImageView ivShuffle;
    @BindView(R.id.ivPlay)
    AppCompatImageView ivPlay;
    @BindView(R.id.ivRepeat)
    AppCompatImageView ivRepeat;
    @BindView(R.id.sbVolume)
    SeekBar sbVolume;
    @BindView(R.id.frLockScreen)
    FrameLayout frLockScreen;
    @BindView(R.id.llControlMusic)
    LinearLayout llControlMusic;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tvMessage)
    TextView tvMessage;

    /**
     * Main-looper handler, so each poll tick touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayingAdapter queueAdapter;
    /**
     * Returned by MusicPlayer.bind and given back to unbind on detach.
     */
    private MusicPlayer.ServiceToken serviceToken;

    // Polls the position every 250 ms while playing, like the mini player.
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            tvPosition.setText(MusicUtils.formatDuration(MusicPlayer.getPosition()));
            pbPlayingSong.setProgress(MusicUtils.getProgressPercent(MusicPlayer.getPosition(), MusicPlayer.getDuration()));
            // The poll reschedules itself only while playing; after a pause it stops until
            // updateSongInfo posts it again.
            if (MusicPlayer.isPlaying()) {
                handler.postDelayed(this, 250);
            }
        }
    };

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All five actions lead to the same full refresh.
            updateSongInfo();
        }
    };

    public LockScreenView(Context context) {
        // Shown from the application context, which carries no theme of its own.
        super(new ContextThemeWrapper(context, R.style.AppTheme));
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen, this, true);
        ButterKnife.bind(this);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The bar uses the stream's own volume steps, so its progress is the volume index itself.
        sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The listener is set after the initial progress, so that setup does not write the volume
        // back.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 change the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        rvListSong.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with the current queue; each updateSongInfo gives it the queue again.
        queueAdapter = new PlayingAdapter(getContext(), MusicPlayer.getPlayingQueue());
        rvListSong.setAdapter(queueAdapter);
        // Fills the fields before the service connects; the loading bar stays visible until
        // onServiceConnected.
        updateSongInfo();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.QUEUE_CHANGED);
        filter.addAction(MusicService.PLAY_STATE_CHANGED);
        filter.addAction(MusicService.REPEAT_MODE_CHANGED);
        filter.addAction(MusicService.SHUFFLE_MODE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered only while the view is in a window, and unregistered in
            // onDetachedFromWindow.
            getContext().registerReceiver(playbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(playbackReceiver, filter);
        }
        // Bound for its own time on screen: the controls keep working after the app's screens have closed.
        serviceToken = MusicPlayer.bind(getContext(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the poll first, so no tick runs after the view has left the window.
        handler.removeCallbacks(progressUpdater);
        getContext().unregisterReceiver(playbackReceiver);
        MusicPlayer.unbind(serviceToken);
        super.onDetachedFromWindow();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        progressBar.setVisibility(GONE);
        updateSongInfo();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    void updateSongInfo() {
        Song song = MusicPlayer.getCurrentSong();
        // A song counts as present only when its data path is non-empty; without one, the controls
        // are hidden but keep their space.
        boolean hasSong = song.data != null && !song.data.isEmpty();
        msgNoSong.setVisibility(hasSong ? GONE : VISIBLE);
        llControlMusic.setVisibility(hasSong ? VISIBLE : INVISIBLE);
        tvSongTitle.setText(hasSong ? song.title : "");
        tvSongArtist.setText(hasSong ? song.getArtistName() : "");
        tvDuration.setText(MusicUtils.formatDuration(hasSong ? song.duration : 0));
        ToastUtils.loadSongArt(getContext(), song.data, ivCover);
        ivPlay.setImageResource(MusicPlayer.isPlaying() ? R.drawable.unplay_mini : R.drawable.play_mini);
        ivShuffle.setImageResource(MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE
                ? R.drawable.ic_shuffle_active : R.drawable.ic_shuffle_inactive);
        int repeatMode = MusicPlayer.getRepeatMode();
        // Three icons: repeat all, repeat this song, or the plain icon for any other mode.
        ivRepeat.setImageResource(repeatMode == MusicService.REPEAT_MODE_ALL ? R.drawable.ic_repeat_active
                : repeatMode == MusicService.REPEAT_MODE_THIS ? R.drawable.ic_repeat_current_song_active : R.drawable.ic_repeat);
        queueAdapter.updateSongs(MusicPlayer.getPlayingQueue());
        // Removes any pending tick before posting, so repeated refreshes never run two poll loops.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    @OnClick(R.id.ivShuffle)
    void onSetShuffleMode() {
        // The icon is not changed here; it follows when the SHUFFLE_MODE_CHANGED broadcast
        // triggers updateSongInfo.
        MusicPlayer.toggleShuffle();
    }

    @OnClick(R.id.ivPlay)
    void onPlay() {
        // The play icon follows through the PLAY_STATE_CHANGED broadcast.
        if (MusicPlayer.isPlaying()) {
            MusicPlayer.pause();
        } else {
            MusicPlayer.resume();
        }
    }

    @OnClick(R.id.ivRepeat)
    void onSetRepeatMode() {
        MusicPlayer.toggleRepeat();
    }

    @OnClick(R.id.frLockScreen)
    void onUnlockAndOpenApp() {
        Context context = getContext();
        // Removing the window detaches this view, which unregisters the receiver and unbinds the
        // service.
        LockScreenLauncher.hide();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity.
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @OnClick(R.id.ivPrev)
    void onPlayPrevSong() {
        MusicPlayer.playPrevious();
    }

    @OnClick(R.id.ivNext)
    void onPlayNextSong() {
        MusicPlayer.playNext();
    }
}
