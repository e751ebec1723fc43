/*
 * Shows, as a dialog, the songs stored for one folder, which newInstance passes in as a parcelable
 * argument. onCreateView binds the views and titles the dialog with the folder name. onViewCreated
 * then builds the adapter over the shared songs list and loads that list from the database through
 * reloadSongs and updateSongs. An empty list brings up the empty-state views, or an ad when ads
 * are enabled. While the fragment is resumed inside a MusicServiceActivity it listens for playback
 * events, and most of them just redraw the list.
 */
package com.obralix.music.ui.exclude;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.listeners.PlaybackListener;
import com.obralix.music.ui.base.MusicServiceActivity;
import com.obralix.music.ui.songs.SongAdapter;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SongsIncludeExclueFragment extends DialogFragment implements PlaybackListener {
    @BindView(R.id.rvSongs)
    RecyclerView rvSongs;
    @BindView(R.id.ivSongNoSong)
    ImageView ivSongNoSong;
    @BindView(R.id.tvSongNoSong)
    TextView tvSongNoSong;
    @BindView(R.id.llAdsContainerEmptySong)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.tvTitleDialogSongInFolder)
    TextView tvTitleDialogSongInFolder;

    private Unbinder unbinder;
    private Context context;

    private SongAdapter adapter;
    /**
     * The adapter holds this same list object, so updateSongs clears and refills it in place
     * rather than assigning a new list.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private Folder folder;

    public static SongsIncludeExclueFragment newInstance(Folder folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);

        SongsIncludeExclueFragment fragment = new SongsIncludeExclueFragment();
        // Theme 0 keeps the default dialog theme; only the title bar is removed, and the layout's
        // own title view replaces it.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog; otherwise the window fills
        // the width and wraps its content in height.
        if (dialog != null) {
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs_in_folder, container, false);

        unbinder = ButterKnife.bind(this, view);

        ivSongNoSong.setImageResource(R.drawable.ic_recent_history);

        tvSongNoSong.setText(R.string.txt_no_track);
        // context must be set here because applyTheme below and setupRecyclerView later pass it
        // on.
        context = getActivity();
        folder = getArguments().getParcelable("folder");
        tvTitleDialogSongInFolder.setText(getString(R.string.songs_in_folder) + " '" + folder.getName() + "'");
        // Selecting the title lets it scroll as a marquee when the layout sets marquee
        // ellipsizing.
        tvTitleDialogSongInFolder.setSelected(true);

        applyTheme(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupRecyclerView must run first: updateSongs calls adapter.notifyDataSetChanged.
        setupRecyclerView();
        reloadSongs();
    }

    /**
     * Sorts with the saved song sort type and order, and can be called again to refresh the
     * dialog.
     */
    public void reloadSongs() {
        updateSongs(DataManager.getInstance().getGreenDAOHelper().getSongListInFolder(folder.getId(),
                PreferenceHelper.getSongSortType(context), PreferenceHelper.getSongSortOrder(context)));
    }

    private void setupRecyclerView() {
        adapter = new SongAdapter(context, songs, null);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Registers only when the host is a MusicServiceActivity; the immediate refresh covers
        // changes that happened while paused.
        if (getActivity() instanceof MusicServiceActivity) {
            ((MusicServiceActivity) getActivity()).addPlaybackListener(this);
            refreshAdapter();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume, so callbacks stop while the fragment is paused.
        if (getActivity() instanceof MusicServiceActivity) {
            ((MusicServiceActivity) getActivity()).removeListener(this);
        }
    }

    /**
     * Acts only when ads are enabled, the list is empty and the fragment is attached. If the
     * shared empty-state ad view is visible, it moves into the container and the icon hides;
     * otherwise the icon shows. Any exception is printed and ignored.
     */
    public void updateEmptyState() {
        try {
            if (AppConfig.adsEnabled && songs.isEmpty() && isAdded()) {
                if ((AdsManager.emptyStateAd != null) && (AdsManager.emptyStateAd.getAdView() != null) && (AdsManager.emptyStateAd.getAdView().getVisibility() == View.VISIBLE)) {
                    AdsManager.emptyStateAd.addToContainer(llAdsContainerEmptySong);
                    ivSongNoSong.setVisibility(View.GONE);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three empty-state views change together; for an empty list, updateEmptyState may then
     * hide the icon in favour of the ad.
     */
    private void setEmptyViewVisible(boolean isVisible) {
        if (isVisible) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            updateEmptyState();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }

    /**
     * A null list is treated as empty. For example, a folder with three songs gives three rows and
     * hides the empty views, while null or zero songs shows them.
     */
    public void updateSongs(List<Song> newSongs) {
        songs.clear();
        if (newSongs != null) {
            songs.addAll(newSongs);
        }

        adapter.notifyDataSetChanged();
        setEmptyViewVisible(songs.isEmpty());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; refreshAdapter uses only adapter, so late playback callbacks do
        // not touch these fields.
        unbinder.unbind();
    }

    /**
     * The theme last applied to the background; it stays null until the first applyTheme call.
     */
    private ThemeColors currentTheme;

    protected void applyTheme(View view) {
        ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
        // On the first call currentTheme is null, so the gradient is set; later calls with an
        // equal theme skip the redraw.
        if ((currentTheme == null || !theme.equals(currentTheme)) && view != null) {
            currentTheme = theme;
            view.setBackground(ToastUtils.createBackground(context, currentTheme.startColor, currentTheme.endColor));
        }
    }

    /**
     * Play-state and repeat-mode changes need no redraw here.
     */
    @Override
    public void onPlayStateChanged() {

    }

    @Override
    public void onServiceConnected() {
        refreshAdapter();
    }

    @Override
    public void onRepeatModeChanged() {

    }

    @Override
    public void onMediaStoreChanged() {
        refreshAdapter();
    }

    @Override
    public void onServiceDisconnected() {
        refreshAdapter();
    }

    @Override
    public void onQueueChanged() {
        refreshAdapter();
    }

    @Override
    public void onPlayingMetaChanged() {
        refreshAdapter();
    }

    @Override
    public void onShuffleModeChanged() {
        refreshAdapter();
    }

    /**
     * adapter is null until onViewCreated, so callbacks that arrive earlier do nothing.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
