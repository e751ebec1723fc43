/*
 * Shows a folder-by-folder browser of device storage, keeping the navigation trail in a stack of
 * FileInfo entries whose top is the directory being listed. Tapping a directory pushes it and asks
 * the presenter to load that path. The presenter's view callback onFileListUpdated then rebuilds
 * the playable song list and refreshes the adapter. Back presses pop the stack until only the
 * starting entry is left, then hand over to the parent FolderFragment. Tapping an audio file
 * either opens the player for the current song or starts a queue built from the songs in the
 * listed folder.
 */
package com.obralix.music.ui.folder.tree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.custom.ScrollVisibilityListener;
import com.obralix.music.ui.folder.list.FolderFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.ui.songs.SongClickListener;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.storage.DocumentUriUtils;
import com.utility.UtilsLib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AudioFragment extends BaseTreeFragment implements FileTreeView, FileItemListener, SongClickListener {

    private Unbinder unbinder;
    private FileTreePresenter presenter;

    @BindView(R.id.rv_folder)
    RecyclerView rvFolder;

    @BindView(R.id.sw_show_root)
    SwitchCompat swShowRoot;

    @BindView(R.id.swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;

    @BindView(R.id.tv_current_path)
    TextView tvCurrentPath;

    @BindView(R.id.iv_song_no_song)
    ImageView ivSongNoSong;

    @BindView(R.id.tv_song_no_song)
    TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty_song)
    LinearLayout llAdsContainerEmptySong;

    @BindView(R.id.root_on_access)
    View rootOnAccess;

    private Context context;

    /**
     * Navigation trail. The bottom entry is the starting root: "/" when an SD card path is found,
     * the internal storage path otherwise. The top entry is the directory on screen. Each entry
     * also keeps the row position and pixel offset to restore when the user returns to it.
     */
    private Stack<FileInfo> pathStack = new Stack<>();
    /**
     * Songs of the listed folder, in list order, rebuilt by refreshList. Used as the play queue
     * and for indexOf lookups, so indexes here differ from adapter positions whenever folder rows
     * are mixed in.
     */
    private ArrayList<Song> songs = new ArrayList<>();

    private SongPopupMenu songPopupMenu;

    public static AudioFragment newInstance() {
        Bundle arg = new Bundle();
        AudioFragment fragment = new AudioFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View requestView = inflater.inflate(R.layout.fragment_folder_tree, container, false);
        // Views must be bound before any of them is touched; the unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, requestView);
        context = getContext();

        ivSongNoSong.setImageResource(R.drawable.ic_recent_history);
        tvSongNoSong.setText(R.string.txt_no_track);

        // A presenter is created for each view and detached in onDestroyView, so callbacks stop
        // reaching unbound views.
        presenter = new FileTreePresenter(context);
        presenter.attachView(this);

        return requestView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it needs the bound views and the context.
        setupFileList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible, the switch is forced back on. switchStatus also keeps it
        // checked, so the switch never stays off here. swShowRoot is null before the view is bound
        // and after unbind, hence the check.
        if (isVisibleToUser && swShowRoot != null) {
            swShowRoot.setChecked(true);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void updateEmptyState() {
        super.updateEmptyState();

        try {
            // Acts only when ads are enabled, the list is empty and this page is visible. Any
            // exception, including a failed cast of the host activity, is printed and ignored.
            if (AppConfig.adsEnabled && presenter.getFiles().isEmpty() && getUserVisibleHint()) {
                ((MainActivity) getBaseActivity()).appBarLayout.setExpanded(true, true);
                UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, getResources().getDimensionPixelOffset(R.dimen.root_on_access_height));
                // The native ad replaces the placeholder image only when its ad view exists and is
                // visible; otherwise the image stays shown.
                if (AdsManager.nativeAd != null && AdsManager.nativeAd.getAdView() != null && AdsManager.nativeAd.getAdView().getVisibility() == View.VISIBLE) {
                    ivSongNoSong.setVisibility(View.GONE);
                    AdsManager.nativeAd.addToContainer(llAdsContainerEmptySong);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds the stack only when it is empty, so a recreated view keeps the existing trail and
     * reloads its top directory. For example, after entering /Music, a recreated view reloads
     * /Music rather than the root.
     */
    private void setupFileList() {
        if (pathStack.size() == 0) {
            if (DocumentUriUtils.getSdCardPath(context) != null) {
                // With an SD card present the root is "/" and the path label is hidden. Otherwise
                // the root is internal storage and the label shows that path with a trailing "/".
                pathStack.add(new FileInfo("/", "/"));
                tvCurrentPath.setVisibility(View.GONE);
            } else {
                pathStack.add(new FileInfo(DocumentUriUtils.getInternalStoragePath(), "/"));
                tvCurrentPath.setText(DocumentUriUtils.getInternalStoragePath() + "/");
                tvCurrentPath.setVisibility(View.VISIBLE);
            }
        }

        presenter.loadFiles(pathStack.lastElement().getPath());

        swipeRefreshFolders.setOnRefreshListener(this::refreshFolder);

        // The fragment serves as both the file listener and the song listener, so folder rows and
        // song rows both call back here.
        adapter = new FileMemoryAdapter(getContext(), presenter.getFiles(), this, this);

        // useGridLayout returns false here, so the list is linear. refreshList casts the layout
        // manager to LinearLayoutManager, which holds for both choices because GridLayoutManager
        // extends it.
        if (!useGridLayout()) {
            rvFolder.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            rvFolder.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }

        rvFolder.setItemAnimator(new DefaultItemAnimator());
        rvFolder.setAdapter(adapter);
        // Collapses the rootOnAccess bar to zero height while scrolling hides it, and animates it
        // back to its dimension height when shown.
        rvFolder.addOnScrollListener(new ScrollVisibilityListener() {
            @Override
            public void onHide() {
                UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, 0);
            }

            @Override
            public void onShow() {
                UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, getResources().getDimensionPixelOffset(R.dimen.root_on_access_height));
            }
        });
    }

    /**
     * Swipe-to-refresh reloads the current top directory and re-expands the bar; the spinner is
     * stopped later in refreshList.
     */
    private void refreshFolder() {
        presenter.loadFiles(pathStack.lastElement().getPath());

        UtilsLib.startResizeHeightViewAnimation(rootOnAccess, 200, getResources().getDimensionPixelOffset(R.dimen.root_on_access_height));
    }

    public boolean useGridLayout() {
        return false;
    }

    /**
     * Runs on every list update. Song rows are collected in order, skipping folders. For example,
     * [dir A, song1, dir B, song2] gives songs = [song1, song2], so song2 sits at adapter position
     * 3 but queue index 1.
     */
    private void refreshList() {
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }

        songs.clear();

        for (FileInfo fileInfo : presenter.getFiles()) {
            if (fileInfo.song != null) {
                songs.add(fileInfo.song);
            }
        }

        adapter.setFiles(presenter.getFiles());

        // An empty folder hides the list, shows the placeholders and lets updateEmptyState decide
        // about the ad.
        if (adapter.getItemCount() == 0) {
            rvFolder.setVisibility(View.GONE);
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            updateEmptyState();
        } else {
            rvFolder.setVisibility(View.VISIBLE);
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }

        // Restores the scroll saved when the user left this directory. It then zeroes the saved
        // values so a later reload of the same directory, such as a swipe refresh, does not jump
        // again. Position 0 means nothing was saved.
        if (pathStack.lastElement().currentPosition != 0) {
            ((LinearLayoutManager) rvFolder.getLayoutManager()).scrollToPositionWithOffset(pathStack.lastElement().currentPosition,
                    pathStack.lastElement().offsetPosition);

            pathStack.lastElement().currentPosition = 0;
            pathStack.lastElement().offsetPosition = 0;
        }
    }

    @OnClick({R.id.root_on_access, R.id.root_folder})
    public void fakeClick(View view) {
        // Consumes the click; intentionally empty.
    }


    /**
     * Returning true consumes every touch, so the switch never toggles itself. On release it is
     * forced back to checked, and a parent FolderFragment is asked to show its folder list.
     */
    @OnTouch(R.id.sw_show_root)
    public boolean switchStatus(SwitchCompat view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            swShowRoot.setChecked(true);
            if (getParentFragment() instanceof FolderFragment) {
                ((FolderFragment) getParentFragment()).showFolderList();
            }
        }
        return true;
    }

    @Override
    public void onFileListUpdated(String path, List<FileInfo> files) {
        refreshList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }

    @Override
    protected boolean onBackPressed() {
        // Pops one level while deeper than the root. For example, [/, /Music, /Music/Rock] becomes
        // [/, /Music]: /Music is loaded and shown in the label. At the root, a FolderFragment
        // parent whose folder list is hidden shows it and consumes the press; otherwise the base
        // class decides.
        if (pathStack.size() > 1) {
            pathStack.pop();
            presenter.loadFiles(pathStack.lastElement().getPath());

            tvCurrentPath.setText(pathStack.lastElement().getPath());
            // The label hides only for the exact path "/", so an internal storage root keeps it
            // visible.
            if (pathStack.lastElement().getPath().equals("/")) {
                tvCurrentPath.setVisibility(View.GONE);
            } else {
                tvCurrentPath.setVisibility(View.VISIBLE);
            }
            return true;
        } else if (getParentFragment() != null && getParentFragment() instanceof FolderFragment) {
            FolderFragment holderFragment = (FolderFragment) getParentFragment();

            if (!holderFragment.folderListShown) {
                holderFragment.showFolderList();
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onFileClick(View view, FileInfo file, int position) {

        // A null or empty path is ignored entirely.
        String path = file.getPath();

        if (path != null && !path.isEmpty()) {
            File fileSelected = new File(path);
            // Saves the clicked row and its top offset on the directory being left, for
            // refreshList to restore when the user comes back.
            pathStack.lastElement().currentPosition = position;
            pathStack.lastElement().offsetPosition = view.getTop();

            if (fileSelected.isDirectory()) {
                pathStack.push(file);

                tvCurrentPath.setVisibility(View.VISIBLE);
                tvCurrentPath.setText(file.getPath());

                presenter.loadFiles(pathStack.lastElement().getPath());
                // A newly entered directory always starts at the top.
                rvFolder.scrollToPosition(0);
            } else {
                // Files are looked up in the song library by path.
                Song song = DataManager.getInstance().getGreenDAOHelper().getSongByPath(file.getPath());
                // A file that is not in the library has nothing to play.
                if (song == null) return;
                // A file matching the current song by cursorId reopens the player (request code
                // 12). Any other file starts a queue over the folder's songs at its index in
                // songs.
                if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                    Intent intentPlayer = new Intent(context, PlayerActivity.class);
                    ((Activity) context).startActivityForResult(intentPlayer, 12);
                } else {
                    MusicPlayer.openQueue(songs, songs.indexOf(song), true);
                }
            }
        }
    }

    @Override
    public void onFileMoreClick(View view, FileInfo file, int position) {

    }

    @Override
    public void onSongClicked(Song song, int position) {
        // A song counts as current if its data path matches or, failing that, its cursorId
        // matches; either opens the player. Otherwise the queue starts at the song's index in
        // songs, not at the adapter position passed in.
        if (MusicPlayer.getCurrentSong().getData().equals(song.getData())) {
            Intent intentPlayer = new Intent(context, PlayerActivity.class);
            ((Activity) context).startActivityForResult(intentPlayer, 12);
        } else {
            if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
                Intent intentPlayer = new Intent(context, PlayerActivity.class);
                ((Activity) context).startActivityForResult(intentPlayer, 12);
            } else {
                MusicPlayer.openQueue(songs, songs.indexOf(song), true);
            }
        }
    }

    @Override
    public void showSongMenu(View view, Song song, int position) {
        // Created lazily once and reused for later menus.
        if (songPopupMenu == null) {
            songPopupMenu = new SongPopupMenu(context, getChildFragmentManager());
        }

        // Passes the song's index within songs plus the full song list, so menu actions work on
        // the folder's queue.
        songPopupMenu.show(view, song, songs.indexOf(song), songs);
    }
}
