/*
 * Shows the songs of the single album passed in through the fragment arguments. Each created view
 * gets its own AlbumDetailsPresenter, which loads the songs in the background and hands them back
 * through showSongs. showSongs refills this fragment's song list, the same list that was handed to
 * the adapter, and then notifies the adapter. That list also feeds playback, shuffle and the song
 * popup menu. An empty result closes the screen after a short delay.
 */
package com.obralix.music.ui.album.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.R;
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.actions.SortMenu;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.SongListFragment;
import com.obralix.music.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailsFragment extends SongListFragment implements AlbumDetailsView {
    @BindView(R.id.tv_album_detail_title)
    TextView tvAlbumDetailTitle;

    @BindView(R.id.rv_album_detail)
    RecyclerView rvAlbumDetail;

    @BindView(R.id.swipe_refresh_album_detail)
    SwipeRefreshLayout swipeRefreshAlbumDetail;

    @BindView(R.id.btn_shuffle_all)
    View btnShuffleAll;

    private Unbinder unbinder;
    private Context context;

    private AlbumDetailsPresenter presenter;
    private Album album;

    private ArrayList<Song> songs = new ArrayList<>();

    private SongPopupMenu songMenu;
    private SortMenu sortMenu;

    /**
     * The album is stored under the key "data", and onCreateView reads it back under that same
     * key, so the two keys must stay equal.
     */
    public static AlbumDetailsFragment newInstance(Album album) {
        Bundle args = new Bundle();
        args.putParcelable("data", album);
        AlbumDetailsFragment fragment = new AlbumDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is captured once here and later passed to the presenter, the menus and the
        // adapter.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The presenter is dropped with each view (onDestroyView), so each view gets a new one.
        presenter = new AlbumDetailsPresenter(context);
        presenter.attachView(this);

        sortMenu = new SortMenu(context);
        // The album must be read before onViewCreated runs refreshAdapter, because that method
        // dereferences it for the load and the title.
        album = getArguments().getParcelable("data");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the bound views, the presenter and the album all exist by
        // this point.
        refreshAdapter();
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View v) {
        // The string "SONG" tells the shared sort menu which kind of list it is sorting.
        sortMenu.show( v, "SONG" );
    }

    /**
     * Each call builds a new adapter over the same songs list and starts a fresh load, whose
     * result arrives later in showSongs.
     */
    public void refreshAdapter() {
        // Setup recycler view
        adapter = new SongAdapter(context, songs, this);
        rvAlbumDetail.setLayoutManager(new LinearLayoutManager(context));
        rvAlbumDetail.setAdapter(adapter);

        // Load song
        presenter.loadSongs(album);

        tvAlbumDetailTitle.setText(album.getAlbumName());

        // Pull-to-refresh reloads through the presenter, and showSongs stops the spinner when the
        // result arrives.
        swipeRefreshAlbumDetail.setOnRefreshListener(this::loadSongs);

        btnShuffleAll.setVisibility(View.VISIBLE);
    }

    private void loadSongs() {
        presenter.loadSongs(album);
    }

    @Override
    public void showSongs(List<Song> songs) {
        // Stops any pull-to-refresh spinner before the new list is shown.
        if (swipeRefreshAlbumDetail.isRefreshing())
            swipeRefreshAlbumDetail.setRefreshing(false);

        this.songs.clear();
        // A null list is treated the same as an empty one.
        if (songs != null)
            this.songs.addAll(songs);
        adapter.notifyDataSetChanged();

        // An empty album closes the screen 250 ms later, and an error also leads here because the
        // presenter then delivers an empty list. The isAdded check avoids posting the close for a
        // fragment that is already detached.
        if (this.songs.isEmpty() && isAdded()) {
            // Dismiss if no song found
            new Handler().postDelayed(this::goBack, 250);
        }
    }

    private void goBack() {
        // Skipped when the user has already left this screen during the delay.
        if (isAdded())
            onBack();
    }

    @Override
    public void onSongClicked(Song song, int position) {
        // Queues the whole album and starts playback at the tapped position within songs.
        MusicPlayer.openQueue(songs, position, true);
    }

    @Override
    public void showSongMenu(View anchorView, Song song, int position) {
        // The popup is created on first use and reused after that.
        if (songMenu == null)
            songMenu = new SongPopupMenu(context, getChildFragmentManager());

        songMenu.show(anchorView, song, position, songs);
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        getBaseActivity().onBackPressed();
    }

    @OnClick(R.id.btn_shuffle_all)
    void shuffAllSong() {
        MusicPlayer.openAndShuffleQueue(songs, true);
    }

    @OnClick(R.id.rl_album_detail_content)
    void fakeClick() {
        // Consumes clicks on the content layout
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // detachView also unregisters the presenter from the event bus, so events that arrive
        // after this point no longer reload this screen.
        unbinder.unbind();
        presenter.detachView();
    }
}
