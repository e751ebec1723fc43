// Skeleton: filled by the issue "Lock-screen player".
package com.obralix.music.ui.lockscreen;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class LockScreenView {

    TextView msgNoSong;
    ImageView ivCover;
    TextView tvSongTitle;
    TextView tvSongArtist;
    TextView tvPosition;
    ProgressBar pbPlayingSong;
    TextView tvDuration;
    RecyclerView rvListSong;
    AppCompatImageView ivShuffle;
    AppCompatImageView ivPlay;
    AppCompatImageView ivRepeat;
    SeekBar sbVolume;
    FrameLayout frLockScreen;
    LinearLayout llControlMusic;
    ProgressBar progressBar;
    TextView tvMessage;

    void onSetShuffleMode() {
    }

    void onPlay() {
    }

    void onSetRepeatMode() {
    }

    void onUnlockAndOpenApp() {
    }

    void onPlayPrevSong() {
    }

    void onPlayNextSong() {
    }
}
