/*
 * Builds the now-playing controls: song title, artist, position and duration, a seek bar, and
 * buttons for play, previous, next, favorite, shuffle, repeat and add to playlist. initView has to
 * run first, because it inflates the layout, binds the fields, registers on EventBus and gets the
 * DAO helper that the other methods use. Updates come in through PlaybackListener callbacks and
 * EventBus events, and most of them go through updateSongInfo. That method re-reads the current
 * song, redraws the text and icons, and restarts a 250 ms loop that moves the position label and
 * the seek bar. onDestroyView unregisters from EventBus and stops the loop.
 */
package com.obralix.music.ui.player;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.events.PlaybackStateEvent;
import com.obralix.music.playback.state.PlaybackState;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.listeners.PlaybackListener;
import com.obralix.music.ui.base.views.BasePlayerView;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingPlayerView extends BasePlayerView implements PlaybackListener {
    @BindView(R.id.tv_song_title)
    TextView tvSongTitle;
    @BindView(R.id.ll_song_title)
    LinearLayout llSongTitle;
    @BindView(R.id.tv_song_artist)
    TextView tvSongArtist;
    @BindView(R.id.ll_song_artist)
    LinearLayout llSongArtist;
    @BindView(R.id.rl_song_info)
    LinearLayout rlSongInfo;
    @BindView(R.id.tv_position)
    TextView tvPosition;
    @BindView(R.id.sb_progress)
    SeekBar sbProgress;
    @BindView(R.id.tv_duration)
    TextView tvDuration;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.ib_play)
    ImageButton ibPlay;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.ib_favorite)
    ImageView ibFavorite;
    @BindView(R.id.ib_shuffle)
    ImageView ibShuffle;
    @BindView(R.id.ib_repeat)
    ImageView ibRepeat;
    @BindView(R.id.iv_add_song_to_playlist)
    ImageView ivAddSongToPlaylist;
    @BindView(R.id.rl_control_music)
    RelativeLayout rlControlMusic;

    /**
     * Set from getBaseActivity in initView, so it is null until initView runs.
     */
    private Context context;

    // Handler for the progress and time indicator updates
    private Handler handler = new Handler();

    private GreenDAOHelper daoHelper;
    private View rootView;
    /**
     * Cached so that click handlers and events can act on the song without asking the player
     * again.
     */
    private Song currentSong;
    /**
     * Taken from the song rather than from MusicPlayer.getDuration. The progress loop divides by
     * this value, while a seek multiplies by the player's duration.
     */
    private long songDuration;

    public PlayingPlayerView(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        context = getBaseActivity();
        // Inflated without a parent and then added to this view. The fields can be bound only
        // after this step.
        rootView = LayoutInflater.from(context).inflate(R.layout.playing_player_fragment, null);
        addView(rootView);

        ButterKnife.bind(this, rootView);
        // Registers after the views are bound, so an event handler never touches an unbound field.
        EventBus.getDefault().register(this);
        daoHelper = DataManager.getInstance().getGreenDAOHelper();
        setupSeekBar();
    }

    private void setupSeekBar() {
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.color_favorite), PorterDuff.Mode.MULTIPLY);
        sbProgress.getThumb().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        sbProgress.setProgress(0);
        // With a maximum of 100, the bar's progress is a percentage of the song.
        sbProgress.setMax(100);
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Calls to setProgress from the progress loop also reach this method. Without the
                // fromUser check, every tick would seek to the position just read back.
                if (fromUser) {
                    // Convert the percentage into a playback position
                    int time = progress * MusicPlayer.getDuration() / 100;
                    MusicPlayer.seekTo(time);
                    tvPosition.setText(MusicUtils.formatDuration(time));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Ends setup by showing the song that is already playing, so the screen does not open
        // blank.
        updateSongInfo();
    }

    private void updateSongInfo() {
        currentSong = MusicPlayer.getCurrentSong();
        // When no song is current, the labels keep their previous text and the progress loop is
        // not restarted.
        if (currentSong != null) {
            songDuration = currentSong.duration;

            tvSongTitle.setText(currentSong.title);
            tvSongTitle.setSelected(true);
            tvSongArtist.setText(currentSong.artistName);

            tvDuration.setText(MusicUtils.formatDuration(songDuration));
            updateControlIcons();
            startProgressUpdates();
        }
    }

    private void updateControlIcons() {
        // The database lookup runs only for a song with a non-null id; any other case shows the
        // inactive heart.
        if (currentSong != null && currentSong.getId() != null && daoHelper.isExistSongInFavorites(currentSong.getId())) {
            ibFavorite.setImageResource(R.drawable.ic_favorite_active);
        } else {
            ibFavorite.setImageResource(R.drawable.ic_favorite);
        }
        if (MusicPlayer.isPlaying()) {
            ibPlay.setImageResource(R.drawable.ic_pause_circle_outline);
        } else {
            ibPlay.setImageResource(R.drawable.ic_play_circle_outline);
        }
        if (MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
            ibShuffle.setImageResource(R.drawable.ic_shuffle_active);
        } else {
            ibShuffle.setImageResource(R.drawable.ic_shuffle_inactive);
        }
        int repeatMode = MusicPlayer.getRepeatMode();
        // The icon changes only for these three repeat modes; any other value leaves the last icon
        // in place.
        if (repeatMode == MusicService.REPEAT_MODE_NONE) {
            ibRepeat.setImageResource(R.drawable.ic_repeat);
        } else if (repeatMode == MusicService.REPEAT_MODE_ALL) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_active);
        } else if (repeatMode == MusicService.REPEAT_MODE_THIS) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_current_song_active);
        }
    }

    public void startProgressUpdates() {
        // The field is initialised when it is declared. This check only recreates the handler if
        // it has been cleared.
        if (handler == null) {
            handler = new Handler();
        }
        // Removing the pending callback first keeps a single loop running; repeated calls would
        // otherwise stack several 250 ms chains.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 250);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int position = MusicPlayer.getPosition();
            // Any position under 1000 shows the default placeholder text instead of a formatted
            // time.
            if (position < 1000) {
                tvPosition.setText(R.string.default_duration);
            } else {
                tvPosition.setText(MusicUtils.formatDuration(position));
            }
            // MusicUtils converts the position and the cached duration to the bar's 0–100 scale.
            sbProgress.setProgress(MusicUtils.getProgressPercent(position, songDuration));
            // The loop reposts itself only while playing, so a pause ends it. A STARTED event or a
            // later updateSongInfo call starts it again.
            if (MusicPlayer.isPlaying()) {
                handler.postDelayed(this, 250);
            }
        }
    };

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        updateSongInfo();
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
        // Errors here are logged and not thrown, so a disconnect cannot crash the view.
        try {
            handler.removeCallbacks(progressRunnable);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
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
        updateSongInfo();
    }

    @Override
    public void onRepeatModeChanged() {
        DebugLog.logd("onRepeatModeChanged");
        // Uses the same mapping as updateControlIcons, so a new repeat mode must be added in both
        // places.
        int repeatMode = MusicPlayer.getRepeatMode();
        if (repeatMode == MusicService.REPEAT_MODE_NONE) {
            ibRepeat.setImageResource(R.drawable.ic_repeat);
        } else if (repeatMode == MusicService.REPEAT_MODE_ALL) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_active);
        } else if (repeatMode == MusicService.REPEAT_MODE_THIS) {
            ibRepeat.setImageResource(R.drawable.ic_repeat_current_song_active);
        }
    }

    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");
        boolean isShuffler = MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE;
        if (isShuffler) {
            ibShuffle.setImageResource(R.drawable.ic_shuffle_active);
        } else {
            ibShuffle.setImageResource(R.drawable.ic_shuffle_inactive);
        }
    }

    @OnClick(R.id.ib_favorite)
    void onFavoriteCurrentSong() {
        // A song without an id cannot be looked up in favorites, so the click is ignored.
        if (currentSong == null || currentSong.getId() == null) return;
        if (daoHelper.isExistSongInFavorites(currentSong.getId())) {
            // The icon is changed before the database write, so it shows the new state at once.
            ibFavorite.setImageResource(R.drawable.ic_favorite);
            daoHelper.removeSongOutFavorite(currentSong.getId());
            ToastUtils.showToast(context, R.string.remove_song_from_favorites);
        } else {
            ibFavorite.setImageResource(R.drawable.ic_favorite_active);
            // Adding goes through MusicPlayer, but removing goes straight to the DAO and shows its
            // own toast.
            MusicPlayer.addSongToFavorites(currentSong);
        }
    }

    @OnClick(R.id.ib_shuffle)
    void onSetShuffleMode() {
        MusicPlayer.toggleShuffle();
    }

    @OnClick(R.id.ib_repeat)
    void onSetRepeatMode() {
        MusicPlayer.toggleRepeat();
    }

    @OnClick(R.id.iv_add_song_to_playlist)
    void onAddSongToPlaylist() {
        // Does nothing unless this view is hosted in a PlayerActivity, which receives the icon
        // view.
        if (getBaseActivity() instanceof PlayerActivity) {
            ((PlayerActivity) getBaseActivity()).addToPlaylist(ivAddSongToPlaylist);
        }
    }

    @OnClick(R.id.ib_previous)
    void onPlayPrevSong() {
        MusicPlayer.playPrevious();
    }

    @OnClick(R.id.ib_next)
    void onPlayNextSong() {
        MusicPlayer.playNext();
    }

    @OnClick(R.id.ib_play)
    void onPlayCurrentSong() {
        // One button both pauses and resumes. Its icon is redrawn later by onPlayStateChanged and
        // not here.
        if (MusicPlayer.isPlaying()) {
            MusicPlayer.pause();
        } else {
            MusicPlayer.resume();
        }
    }

    @Override
    public void onMediaStoreChanged() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicEvent(PlaybackStateEvent event) {
        // These three states refresh only the cached song and do not redraw the labels.
        if (event.getState() == PlaybackState.PREPARING
                || event.getState() == PlaybackState.PREPARED
                || event.getState() == PlaybackState.STARTED) {
            currentSong = MusicPlayer.getCurrentSong();
        }
        // STARTED restarts the progress loop. COMPLETED redraws everything, since the next song
        // may differ.
        if (event.getState() == PlaybackState.STARTED) {
            startProgressUpdates();
        } else if (event.getState() == PlaybackState.COMPLETED) {
            updateSongInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == EventType.PLAYLIST_CHANGED) {
            // A playlist change may have added the song to favorites or removed it, so the
            // favorite icon is read again from the database.
            if (currentSong != null && daoHelper.isExistSongInFavorites(currentSong.getId())) {
                ibFavorite.setImageResource(R.drawable.ic_favorite_active);
            } else {
                ibFavorite.setImageResource(R.drawable.ic_favorite);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering and removing the callback stop events and the loop from reaching views
        // that are being destroyed.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(progressRunnable);
    }
}
