/*
 * Shows the current song's artwork in a round image that turns once every 30 seconds while music
 * plays. It shares that space with a player ad, which hides the artwork when it loads. Playback
 * changes arrive two ways: as PlaybackListener callbacks, registered with the host PlayerActivity
 * between onResume and onPause, and as PlaybackStateEvent posts on EventBus, received between
 * onCreateView and onDestroyView. Each path to spinning goes through setSpinning, which clears the
 * running animation and, 200 ms later, restarts it only if playback is still on and the artwork is
 * visible.
 */
package com.obralix.music.ui.player.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdListener;
import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.events.PlaybackStateEvent;
import com.obralix.music.playback.state.PlaybackState;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.listeners.PlaybackListener;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.custom.CircleImageView;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.utils.AdManager;
import com.obralix.music.utils.AdsBuilder;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingPlayerFragment extends BaseFragment implements PlaybackListener {

    @BindView(R.id.ivSongAvatar) CircleImageView ivSongAvatar;
    @BindView(R.id.llAdsContainerEmpty) LinearLayout llAdsContainerEmpty;
    private Unbinder unbinder;

    private RotateAnimation rotateAnimation;
    /**
     * Captured in onCreate and cast to PlayerActivity in onResume and onPause, so the fragment
     * must be hosted by that activity.
     */
    private Context context;
    /**
     * Built once per view; it hides the artwork when an ad loads and shows it again when loading
     * fails.
     */
    private AdListener adListener;

    public static PlayingPlayerFragment newInstance() {
        Bundle args = new Bundle();
        PlayingPlayerFragment fragment = new PlayingPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_player, container, false);
        unbinder = ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);

        // Each layout pass replaces the rotation animation and re-applies the current play state.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            createRotateAnimation();
            updateAvatarAnimation();
        });
        
        adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Guards against ad callbacks that arrive after the views were unbound.
                if (ivSongAvatar != null)
                ivSongAvatar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (ivSongAvatar != null)
                ivSongAvatar.setVisibility(View.VISIBLE);
            }
        };
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PlayerActivity) context).addPlaybackListener(this);
        // The song is re-read on each resume because meta changes are not received while the
        // listener is removed.
        setAvatar(MusicPlayer.getCurrentSong());
    }

    @Override
    public void onPause() {
        super.onPause();
        ((PlayerActivity) context).removeListener(this);
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        try {
            // Chooses between the ad and the artwork. With ads enabled, not yet clicked and the
            // fragment attached, a missing shared ad is built into the container with this
            // fragment's listeners, and an existing visible ad is reloaded into this container. In
            // every other case the artwork is shown.
            if (AppConfig.adsEnabled && !AdManager.adClicked && isAdded()) {
                if (AdsManager.playerAds == null || AdsManager.playerAds.getAdView() == null) {
                    AdsManager.playerAds = new AdsBuilder(context).loadAds(llAdsContainerEmpty, adListener, this::onAdFailed,
                        getString(R.string.interstitial_musicplayer_id),
                        getString(R.string.interstitial_musicplayer_id_full));

                } else {
                    if (AdsManager.playerAds != null &&
                        AdsManager.playerAds.getAdView() != null &&
                        AdsManager.playerAds.getAdView().getVisibility() == View.VISIBLE) {
                        AdsManager.playerAds.loadAds(llAdsContainerEmpty, adListener, this::onAdClicked);
                    } else {
                        ivSongAvatar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ivSongAvatar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving visibility as it was.
            e.printStackTrace();
        }
    }
    
    // Called by the shared AdsManager.playerAds, which may outlive this fragment's view
    private void onAdFailed(View view) {
        if (ivSongAvatar != null) {
            ivSongAvatar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passed to loadAds when an existing ad is reused; it shows the artwork whenever it is called.
     */
    private void onAdClicked(View view) {
        if (ivSongAvatar != null) {
            ivSongAvatar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onServiceConnected() {
        setAvatar(MusicPlayer.getCurrentSong());
    }

    @Override
    public void onServiceDisconnected() {
        // Stops the spin when the service goes away.
        setSpinning(false);
    }

    @Override
    public void onPlayingMetaChanged() {
        setAvatar(MusicPlayer.getCurrentSong());
    }

    @Override
    public void onMediaStoreChanged() {
    }

    @Override
    public void onPlayStateChanged() {
        updateAvatarAnimation();
    }

    @Override
    public void onShuffleModeChanged() {
    }

    @Override
    public void onRepeatModeChanged() {
    }

    @Override
    public void onQueueChanged() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAvatar(MusicPlayer.getCurrentSong());
        // Runs the ad decision once the view exists, not only when a visibility callback arrives.
        onBecameVisible();
    }

    private void createRotateAnimation() {
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 30 seconds, repeating forever at constant speed and pivoting on the
        // image's center.
        rotateAnimation.setDuration(30000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Loads from song.data with the album icon as fallback; with no song, the icon serves as both
     * image and fallback.
     */
    public void setAvatar(Song song) {
        if (song != null) {
            String url = song.data;
            ToastUtils.loadImage(getContext(), url, R.drawable.icon_album, ivSongAvatar);
        } else { //Neu khong co bai hat nao duoc chon
            ToastUtils.loadImage(getContext(), R.drawable.icon_album, R.drawable.icon_album, ivSongAvatar);
        }
    }

    public void updateAvatarAnimation() {
        if (MusicPlayer.isPlaying()) {
            setSpinning(true);
        } else {
            setSpinning(false);
        }
    }

    public void setSpinning(boolean isSpin) {
        if (ivSongAvatar != null) {
            // Clearing first makes a stop take effect at once and keeps a start from stacking on a
            // running animation.
            ivSongAvatar.clearAnimation();
            if (isSpin) {
                // startSpin re-checks the state after the 200 ms delay, so a pause that arrives in
                // between wins.
                new Handler().postDelayed(this::startSpin, 200);
            }
        }
    }

    private void startSpin() {
        if (MusicPlayer.isPlaying() && ivSongAvatar != null) {
            // An invisible artwork, e.g. hidden by a loaded ad, is not animated.
            if(ivSongAvatar.getVisibility() == View.VISIBLE)
            ivSongAvatar.startAnimation(rotateAnimation);
        }
    }

    /** ================= Event bus ========================== */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackStateEvent event) {
        // Only STARTED spins; every other state stops the animation.
        if (event.getState() == PlaybackState.STARTED)
            setSpinning(true);
        else
            setSpinning(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, which the null checks in the callbacks rely on for late
        // calls.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

}
