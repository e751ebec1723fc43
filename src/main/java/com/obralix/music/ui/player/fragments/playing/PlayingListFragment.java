/*
 * Shows the player's current queue in a scrolling list and keeps it in step with playback. On view
 * creation it registers with the hosting PlayerActivity as a playback listener and with the
 * default EventBus, and onDestroyView undoes both; the casts require the host to be a
 * PlayerActivity. Every playback callback except onServiceDisconnected runs refreshSongs. That
 * method copies MusicPlayer's queue into the songs list the adapter also reads, then scrolls so
 * the current song is visible. A PlaybackStateEvent instead hands the player's queue list straight
 * to the adapter and scrolls to the current index.
 */
package com.obralix.music.ui.player.fragments.playing;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.music.R;
import com.obralix.music.events.PlaybackStateEvent;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.listeners.PlaybackListener;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.player.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingListFragment extends BaseFragment implements PlaybackListener {

    @BindView(R.id.rvPlayingSongs)
    RecyclerView rvPlayingSongs;

    private Unbinder binder;
    private Context context;
    /**
     * Filled in place by refreshSongs and shared by reference with the adapter, so clearing it
     * empties the adapter's data until it is refilled.
     */
    private List<Song> songs = new ArrayList<>();
    private PlayingAdapter adapter;

    /**
     * The arguments bundle stays empty because everything shown comes from MusicPlayer.
     */
    public static PlayingListFragment newInstance() {
        Bundle args = new Bundle();
        PlayingListFragment fragment = new PlayingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for building the adapter and for the casts to PlayerActivity in onViewCreated and
        // onDestroyView.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playing_queue, container, false);
        binder = ButterKnife.bind(this, view);
        // The matching unregister is in onDestroyView().
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((PlayerActivity) context).addPlaybackListener(this);
        // Fills the list at once rather than waiting for the first playback callback.
        refreshSongs();
        // keep the current song in view when the list height changes
        rvPlayingSongs.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Positive when the list got shorter. A bottom of 1000 falling to 880 gives 120, which
            // lies inside the 50 to 200 window and scrolls the current song to the top. A change
            // of 30 or of 400 leaves the scroll alone, and so does current index 0.
            int diffHeight = oldBottom - bottom;
            if (Math.abs(diffHeight) > 50 &&  Math.abs(diffHeight) < 200 && MusicPlayer.getCurrentPosition() > 0) {
                ((LinearLayoutManager)rvPlayingSongs.getLayoutManager()).scrollToPositionWithOffset(MusicPlayer.getCurrentPosition(), 0);
            }
        });
    }

    /**
     * Refills the shared list in place. The adapter and layout manager are created on the first
     * call for each list view (a rebuilt view starts without them); later calls just notify.
     */
    private void refreshSongs() {
        songs.clear();
        songs.addAll(MusicPlayer.getPlayingQueue());
        // After onMessageEvent has handed the adapter the player's own queue list, the else branch
        // points the adapter back at this songs list.
        if (rvPlayingSongs.getAdapter() == null) {
            adapter = new PlayingAdapter(context, songs);
            rvPlayingSongs.setLayoutManager(new LinearLayoutManager(context));
            rvPlayingSongs.setAdapter(adapter);
        } else
            adapter.updateSongs(songs);

        // The cast holds because the branch above installs a LinearLayoutManager the first time.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvPlayingSongs.getLayoutManager();
        int curPosition = MusicPlayer.getCurrentPosition();
        // The scroll runs only with shuffle off and only when the current index is past the
        // first row.
        if (MusicPlayer.getShuffleMode() == MusicService.SHUFFLE_MODE_NONE && curPosition > 0 && (linearLayoutManager.findLastVisibleItemPosition() < curPosition + 1 || linearLayoutManager.findFirstVisibleItemPosition() > curPosition - 1)) {
            // Worked case: at current index 12 with rows 3 to 9 visible, 9 < 13 holds, so row 12
            // moves to the top. With rows 8 to 15 visible, neither test holds and nothing scrolls.
            linearLayoutManager.scrollToPositionWithOffset(curPosition, 0);
        }
    }

    @Override
    public void onMediaStoreChanged() {
        refreshSongs();
    }

    /**
     * Losing the service triggers no refresh here.
     */
    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onPlayingMetaChanged() {
        refreshSongs();
    }

    @Override
    public void onPlayStateChanged() {
        refreshSongs();
    }

    @Override
    public void onServiceConnected() {
        refreshSongs();
    }

    @Override
    public void onQueueChanged() {
        refreshSongs();
    }

    @Override
    public void onShuffleModeChanged() {
        refreshSongs();
    }

    @Override
    public void onRepeatModeChanged() {
        refreshSongs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackStateEvent event) {
        // Runs on the main thread because of the subscription's thread mode. It points the adapter
        // at the player's queue list itself rather than at the songs copy.
        adapter.updateSongs(MusicPlayer.getPlayingQueue());
        adapter.notifyDataSetChanged();
        // Index 0 is never scrolled to, as in the other scroll paths.
        if (rvPlayingSongs != null && MusicPlayer.getCurrentPosition() > 0) {
            ((LinearLayoutManager) rvPlayingSongs.getLayoutManager()).scrollToPositionWithOffset(MusicPlayer.getCurrentPosition(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets rvPlayingSongs to null, so nothing may touch the list view after this
        // point.
        binder.unbind();
        ((PlayerActivity) context).removeListener(this);
        EventBus.getDefault().unregister(this);
    }
}
