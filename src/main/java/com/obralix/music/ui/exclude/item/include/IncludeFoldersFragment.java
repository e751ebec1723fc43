/*
 * Shows the folders currently included in the music library as a list and lets the user exclude
 * one folder from its row or several selected folders at once. The presenter created in onCreate
 * loads the folders and calls showFolders, which refills the list shared with the adapter,
 * switches the empty-state views and updates the host activity's menu item. Exclusion requests go
 * back to the presenter, which answers with onExcludeComplete. Tapping a folder that has songs
 * opens them in a dialog. When the list is empty and ads are enabled, a shared empty-list ad may
 * take the placeholder image's place.
 */
package com.obralix.music.ui.exclude.item.include;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.exclude.ExcludeBaseFragment;
import com.obralix.music.ui.exclude.ExcludeSongActivity;
import com.obralix.music.ui.exclude.SongsIncludeExclueFragment;
import com.obralix.music.ui.exclude.item.FolderSelectAdapter;
import com.obralix.music.ui.exclude.item.FolderSelectListener;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class IncludeFoldersFragment extends ExcludeBaseFragment implements IncludeFoldersView {

    private Context context;
    private IncludeFoldersPresenter presenter;
    private Unbinder unbinder;
    private FolderSelectAdapter adapter;
    /**
     * Holds the folders on screen; the adapter is built over this same list object, so the code
     * clears and refills it in place and never reassigns it, and isListEmpty reads it.
     */
    private List<Folder> folders = new ArrayList<>();

    @BindView(R.id.rvExInSongs)
    RecyclerView rvExInSongs;
    @BindView(R.id.ivSongNoSong)
    ImageView ivSongNoSong;
    @BindView(R.id.tvSongNoSong)
    TextView tvSongNoSong;
    @BindView(R.id.llAdsContainerEmptySong)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.fab)
    FloatingActionButton fab;


    /**
     * Passes an empty arguments bundle; nothing in this fragment reads arguments.
     */
    public static IncludeFoldersFragment newInstance() {
        Bundle args = new Bundle();
        IncludeFoldersFragment fragment = new IncludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = getContext();
        // The presenter lives from here until onDestroyView detaches it; its constructor also
        // registers it for list-change events.
        presenter = new IncludeFoldersPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ex_in_songs, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        // The floating button is not used on this screen.
        fab.setVisibility(View.GONE);
        adapter = new FolderSelectAdapter(context, folders, false, new FolderSelectListener() {
            @Override
            public void onExcludeFolder(int position, Folder folder) {
                // The row's exclude action wraps its folder in a one-item list, so it goes through
                // the same presenter call as excludeSelected.
                List<Folder> excludedList = new ArrayList<>();
                excludedList.add(folder);
                presenter.excludeFolders(excludedList);
            }

            @Override
            public void onShowSongs(int position, Folder folder) {
                if (folder.getSongList().size() > 0) {
                    // Any dialog still shown under the "dialog" tag is removed first, so at most
                    // one song dialog is open.
                    Fragment dialogFragment = getFragmentManager().findFragmentByTag("dialog");
                    if (dialogFragment != null) {
                        getFragmentManager().beginTransaction().remove(dialogFragment).commit();
                    }
                    SongsIncludeExclueFragment fragment = SongsIncludeExclueFragment.newInstance(folder);
                    fragment.show(getFragmentManager(), "dialog");
                } else {
                    // A folder with no songs gets a toast instead of an empty dialog.
                    ToastUtils.showToast(getActivity(), R.string.no_songs_to_show);
                }
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);
        // The adapter is set before loading because the presenter may call showFolders
        // synchronously, and showFolders notifies the adapter.
        presenter.loadIncludedFolders();
        tvSongNoSong.setText(R.string.include_song_zero_notify);
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        try {
            // Runs only while the list is empty, ads are enabled and the fragment is attached;
            // otherwise the visibility set by showFolders stays as it is.
            if (AppConfig.adsEnabled && folders.isEmpty() && isAdded()) {
                // The shared ad is moved into the container only when its view exists and is
                // visible, and then the placeholder image is hidden; otherwise the image is shown.
                if (AdsManager.emptyListAd != null && AdsManager.emptyListAd.getAdView() != null && AdsManager.emptyListAd.getAdView().getVisibility() == View.VISIBLE) {
                    ivSongNoSong.setVisibility(View.GONE);
                    AdsManager.emptyListAd.addToContainer(llAdsContainerEmptySong);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // Failures while placing the ad are only logged, so the empty state still shows.
            e.printStackTrace();
        }
    }

    @Override
    public void showFolders(List<Folder> folders) {
        this.folders.clear();
        // A null list is treated as empty: the list is cleared first and filled only when one is
        // given.
        if (folders != null) {
            this.folders.addAll(folders);
        }
        if (this.folders.size() == 0) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            // Runs the ad check again, because the list has just become empty and the ad may now
            // belong in the container.
            onBecameVisible();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
        ((ExcludeSongActivity) getBaseActivity()).setMenuItemHidden(isListEmpty());
        adapter.notifyDataSetChanged();
    }

    public void excludeSelected() {
        // With nothing selected, only a toast is shown and the presenter is not called.
        if (adapter != null && adapter.getSelectedFolders().isEmpty()) {
            ToastUtils.showToast(context, R.string.choose_folder_to_exclude);
            return;
        }
        List<Folder> excludedList = adapter.getSelectedFolders();
        presenter.excludeFolders(excludedList);
    }

    public boolean isListEmpty() {
        return folders.isEmpty();
    }

    @Override
    protected boolean handleBackPressed() {
        // Back is always handed to the activity and reported as handled.
        getBaseActivity().onBackPressed();
        return true;
    }

    @Override
    public void onExcludeComplete() {
        try {
            // More than one selected folder gets a general message; otherwise the message names
            // the first selected folder. An exception here is only logged, so the selection is
            // still cleared below.
            if (adapter.getSelectedFolders().size() > 1) {
                ToastUtils.showToast(context, R.string.exclude_folders_exclude_successful);
            } else {
                Folder exludedFolder = adapter.getSelectedFolders().get(0);
                ToastUtils.showToast(context, "'" + exludedFolder.getName() + "' " + getString(R.string.exclude_folder_exclude_successful));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The selection is cleared only after the count above has been read; the list itself
        // reloads through the change event the presenter posts.
        adapter.clearSelection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
    }
}
