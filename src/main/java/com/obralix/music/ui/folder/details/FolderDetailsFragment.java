/*
 * Lists the songs of one folder, chosen by the path given to newInstance, and lets the user play,
 * shuffle and sort them and open a song menu. The presenter loads the folder for that path when
 * the view is built and on pull-to-refresh. Its showFolder callback reads that folder's songs from
 * the database in the saved sort order into the list the adapter displays. The play and shuffle
 * queues are built from that same list. When the folder turns out to have no songs, the screen
 * closes itself after a short delay.
 */
package com.obralix.music.ui.folder.details;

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
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.SongListFragment;
import com.obralix.music.ui.songs.SongAdapter;

import java.util.ArrayList;
import java.util.List;

public class FolderDetailsFragment extends SongListFragment implements FolderDetailsView {

    private Context context;

    /**
     * Read from the arguments in onCreate; it is the only input used to load the folder.
     */
    private String folderPath;
    private FolderDetailsPresenter presenter;
    private SortMenu sortHelper;
    private GreenDAOHelper daoHelper;
    private Unbinder unbinder;
    /**
     * Shared by the adapter, the play queues and the song menu, so positions from the adapter
     * index into it directly.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private SongPopupMenu songMenu;

    @BindView(R.id.tvFolderDetailTitle)
    TextView tvFolderDetailTitle;
    @BindView(R.id.rvFolderDetail)
    RecyclerView rvFolderDetail;
    @BindView(R.id.btnShuffleAll)
    View btnShuffleAll;
    @BindView(R.id.swipeRefreshFolderDetail)
    SwipeRefreshLayout swipeRefreshFolderDetail;

    public static FolderDetailsFragment newInstance(String folderPath) {
        Bundle args = new Bundle();
        args.putString("folderPath", folderPath);

        FolderDetailsFragment fragment = new FolderDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getContext();
        // Expects creation through newInstance, which puts the path in the arguments.
        this.folderPath = getArguments().getString("folderPath");
        daoHelper = DataManager.getInstance().getGreenDAOHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_folder_detail, container, false);
        unbinder = ButterKnife.bind(this, root);
        // The presenter is dropped with each view (onDestroyView), so each view gets a new one.
        presenter = new FolderDetailsPresenter(context);
        presenter.attachView(this);
        sortHelper = new SortMenu(context);
        return root;
    }

    @OnClick(R.id.sort)
    void sortListSong(View view) {
        sortHelper.show(view, "SONG");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshAdapter();
    }

    @OnClick(R.id.btnShuffleAll)
    void shuffAllSong() {
        // The queue is built from the loaded songs, so it is empty until showFolder has filled the
        // list.
        MusicPlayer.openAndShuffleQueue(songs, true);
    }

    public void refreshAdapter() {
        // Each call makes a new adapter over the shared song list and then loads the folder again.
        adapter = new SongAdapter(context, songs, this);
        rvFolderDetail.setLayoutManager(new LinearLayoutManager(context));
        rvFolderDetail.setAdapter(adapter);
        presenter.loadFolder(folderPath);
        // Pull-to-refresh loads the same path again, and showFolder stops the spinner when the
        // result arrives.
        swipeRefreshFolderDetail.setOnRefreshListener(() -> reloadFolder());
        btnShuffleAll.setVisibility(View.VISIBLE);
    }

    private void reloadFolder() {
        presenter.loadFolder(folderPath);
    }

    @Override
    public void showFolder(Folder folder) {
        // The field is null once the bindings are cleared, hence the check before stopping the
        // spinner.
        if (swipeRefreshFolderDetail != null && swipeRefreshFolderDetail.isRefreshing()) {
            swipeRefreshFolderDetail.setRefreshing(false);
        }
        songs.clear();
        // A null folder leaves the list empty, which leads to the delayed close below.
        if (folder != null) {
            tvFolderDetailTitle.setText(folder.getPath());
            // Songs come from the database by folder id rather than from the folder object, so the
            // saved song sort type and order apply and a changed sort shows on the next load.
            List<Song> songList = daoHelper.getSongListInFolder(folder.getId(),
                    PreferenceHelper.getSongSortType(context), PreferenceHelper.getSongSortOrder(context));
            if (songList == null)
                songList = new ArrayList<>();
            songs.addAll(songList);
        }
        adapter.notifyDataSetChanged();
        // check if songList is empty
        if (songs.isEmpty() && isAdded()) {
            // The screen closes 250 ms later, through goBackIfEmpty.
            new Handler().postDelayed(() -> goBackIfEmpty(), 250);
        }
    }

    private void goBackIfEmpty() {
        // Skipped when the user has already left this screen during the delay.
        if (isAdded())
            onBack();
    }

    @Override
    public void onSongClicked(Song s, int position) {
        // position comes from the adapter built over songs, so it indexes the same list that
        // becomes the queue.
        MusicPlayer.openQueue(songs, position, true);
    }

    @Override
    public void showSongMenu(View v, Song s, int position) {
        // One popup helper is made on first use and reused for later menus.
        if (songMenu == null) {
            songMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        songMenu.show(v, s, position, songs);
    }

    @OnClick(R.id.btnBack)
    void onBack() {
        // Back goes through the host activity's normal back handling.
        getBaseActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }

    /**
     * Binding a listener makes the root layout clickable, so taps on its empty areas are taken
     * here and do nothing.
     */
    @OnClick(R.id.layoutRootFolderDetail)
    void fakeClick() {
        //empty
    }

}
