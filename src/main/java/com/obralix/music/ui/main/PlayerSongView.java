/*
 * Shows a compact now-playing bar with the current song's title, artist and cover, a progress bar,
 * and play, next and previous buttons; tapping the bar opens PlayerActivity. initView must run
 * first, because it inflates the layout, binds the fields and registers on EventBus. Player
 * service callbacks and PlaybackStateEvent messages both feed into updateSongInfo,
 * updatePlayButton and startProgressUpdates, which read the current state from MusicPlayer.
 * Progress is refreshed by one reusable Runnable on a Handler, and onDestroyView unregisters the
 * view and stops that Runnable.
 */
package com.obralix.music.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.R;
import com.obralix.music.playback.state.PlaybackState;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.PlaybackStateEvent;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listeners.PlaybackListener;
import com.obralix.music.ui.base.views.BasePlayerView;
import com.obralix.music.ui.custom.CircleImageView;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class is used to update the Playing song
 */
public class PlayerSongView extends BasePlayerView implements PlaybackListener {

    /**
     * Bound to the looper of the thread that constructs the view; the progress loop updates the
     * bar through it.
     */
    private Handler handler = new Handler();
    private Runnable progressUpdater = null;
    /**
     * Length of the current song, passed with the position to getProgressPercent by the loop;
     * reset to 0 when no playable song is found.
     */
    private long duration;
    private Song song;
    private Context context;
    private View contentView;

    @BindView(R.id.pb_playing_song)
    ProgressBar pbPlayingSong;
    @BindView(R.id.iv_cover_playing_song)
    CircleImageView ivCoverPlayingSong;
    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayingSongTitle;
    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayingSongAuthor;
    @BindView(R.id.pb_progressbar)
    ProgressBar pbProgressbar;
    @BindView(R.id.iv_playing_play)
    AppCompatImageView ivPlayingPlay;
    @BindView(R.id.iv_playing_next)
    AppCompatImageView ivPlayingNext;
    @BindView(R.id.iv_playing_prev)
    AppCompatImageView ivPlayingPrev;

    public PlayerSongView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        this.context = getBaseActivity();
        // Inflated with no parent, so the root's layout_ attributes are dropped and addView gives
        // it default layout params.
        contentView = LayoutInflater.from(context).inflate(R.layout.fr_playing_song, null);
        addView(contentView);
        ButterKnife.bind(this, contentView);
        // Paired with unregister in onDestroyView. Calling initView twice without detaching would
        // register twice, which EventBus rejects.
        EventBus.getDefault().register(this);

        initProgressBar();
        updateSongInfo();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only on later configuration changes, so the first layout keeps the sizes from
        // fr_playing_song. Landscape shrinks the cover and play button to 32dp and next and
        // previous to 28dp; portrait sets the cover and play button to 42dp and lets next and
        // previous wrap.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 32);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 32);
            ivPlayingNext.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 28);
            ivPlayingPrev.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 28);
        } else {
            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 42);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 42);
            ivPlayingNext.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ivPlayingPrev.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    private void initProgressBar() {
        pbPlayingSong.setProgress(0);
        // Sets a scale of 100, on which the loop's getProgressPercent values are drawn.
        pbPlayingSong.setMax(100);
    }

    public void updateSongInfo() {
        DebugLog.loge("setPlayingSongInfo - Playing queue: " + MusicPlayer.getPlayingQueue().size());
        song = MusicPlayer.getCurrentSong();
        duration = 0;
        // A song with a non-empty path is shown only if its file still exists. A missing file
        // hides the bar, passes control to MusicPlayer.handleMissingSong and returns before the
        // play button is touched. If checking the file throws, the error is printed and the song
        // is shown anyway.
        if (song != null && song.data != null && !song.data.isEmpty()) {
            try {
                File f = new File(song.data);
                if (!f.exists()) {
                    setVisibility(GONE);
                    MusicPlayer.handleMissingSong();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            duration = song.duration;

            setVisibility(VISIBLE);
            tvPlayingSongTitle.setText(song.title);
            tvPlayingSongAuthor.setText(song.getArtistName());
            ToastUtils.loadImage(context, song.data, R.drawable.song_placeholder_1024x500, ivCoverPlayingSong);

            startProgressUpdates();
        } else if (MusicPlayer.getPlayingQueue() == null || MusicPlayer.getPlayingQueue().isEmpty()) {
            setVisibility(GONE);
        }
        updatePlayButton();
    }

    //update state of button by state of the player
    public void updatePlayButton() {
        if (MusicPlayer.isPlaying()) {
            ivPlayingPlay.setImageResource(R.drawable.unplay_mini);
        } else {
            ivPlayingPlay.setImageResource(R.drawable.play_mini);
        }
    }

    //periodically update the progress of playing song
    public void startProgressUpdates() {
        if (handler == null) {
            handler = new Handler();
        }
        // One Runnable is kept for the view's lifetime so that removeCallbacks below can find
        // earlier posts.
        if (progressUpdater == null) {
            progressUpdater = new Runnable() {
                public void run() {
                    int currentPostion = MusicPlayer.getPosition();
                    pbPlayingSong.setProgress(MusicUtils.getProgressPercent(currentPostion, duration));
                    // The loop stops posting itself once playback pauses, after one last update of
                    // the bar; onPlayStateChanged restarts it on resume.
                    if (MusicPlayer.isPlaying()) {
                        handler.postDelayed(this, 250);
                    }
                }
            };
        }
        // Removing first keeps a single loop even when a STARTED event and a play state callback
        // both call in; at 250 ms the bar updates four times a second.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 250);
    }

    @OnClick(R.id.iv_playing_play)
    void onPlay() {
        if (MusicPlayer.isPlaying()) {
            MusicPlayer.pause();
        } else {
            MusicPlayer.resume();
        }
    }

    @OnClick(R.id.iv_playing_next)
    void onPlayNext() {
        MusicPlayer.playNext();
    }

    @OnClick(R.id.iv_playing_prev)
    void onPlayPrev() {
        MusicPlayer.playPrevious();
    }


    @OnClick(R.id.layout_playing_song)
    void onOpenPlayerScreen() {
        // The result returns to the hosting activity under request code 12; context is the base
        // activity set in initView.
        Intent playerIntent = new Intent(context, PlayerActivity.class);
        ((Activity) context).startActivityForResult(playerIntent, 12);
    }

    // EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackStateEvent event) {
        // Runs on the main thread, as the subscription sets. PREPARING, PREPARED and STARTED
        // refresh the cached song; STARTED also restarts progress and the button, COMPLETED
        // re-reads everything, and any other state is ignored.
        if (event.getState() == PlaybackState.PREPARING
                || event.getState() == PlaybackState.PREPARED
                || event.getState() == PlaybackState.STARTED) {
            song = MusicPlayer.getCurrentSong();
        }

        if (event.getState() == PlaybackState.STARTED) {
            startProgressUpdates();
            updatePlayButton();
        } else if (event.getState() == PlaybackState.COMPLETED) {
            updateSongInfo();
        }
    }

    @Override
    public void onDestroyView() {
        // ensure resources are released
        EventBus.getDefault().unregister(this);
        // The progress loop reposts itself while music plays on, which would keep this view alive
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        super.onDestroyView();
    }

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        updateSongInfo();
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
    }

    @Override
    public void onQueueChanged() {
        DebugLog.logd("onQueueChanged");
        updateSongInfo();
    }

    @Override
    public void onPlayingMetaChanged() {
        DebugLog.logd("onPlayingMetaChanged");
        updateSongInfo();
    }

    @Override
    public void onPlayStateChanged() {
        DebugLog.logd("onPlayStateChanged");
        // Restarting the loop here resumes the progress updates that stopped when playback paused.
        updatePlayButton();
        startProgressUpdates();
    }

    @Override
    public void onRepeatModeChanged() {
        // Repeat and shuffle are only logged, because the bar shows neither.
        DebugLog.logd("onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");
    }

    @Override
    public void onMediaStoreChanged() {
        DebugLog.logd("onMediaStoreChanged");
        updateSongInfo();
    }
}
