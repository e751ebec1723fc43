/*
 * Hosts the folder screen: a swipe-to-refresh list of folders, an empty state with room for a
 * native ad, a frame for a folder tree and a frame for folder details. The view creates a
 * FolderListPresenter, which returns results through onFoldersLoaded. The fragment copies them
 * into the list it shares with FolderAdapter, and the adapter calls back onFolderClicked and
 * onFolderMoreClicked. The presenter and all bound views exist only from onCreateView to
 * onDestroyView.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.obralix.music.actions.SongMenuPopup;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.folder.details.FolderDetailsFragment;
import com.obralix.music.ui.folder.tree.AudioFragment;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.FragmentNavigator;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends BaseFragment implements FolderView {

    @BindView(R.id.rv_folders)
    RecyclerView rvFolders;
    @BindView(R.id.swipe_refresh_folders)
    SwipeRefreshLayout swipeRefreshFolders;
    @BindView(R.id.iv_no_folders)
    ImageView ivNoFolders;
    @BindView(R.id.ll_ads_container_empty_folder)
    LinearLayout llAdsContainerEmptyFolder;
    @BindView(R.id.tv_no_folders)
    TextView tvNoFolders;
    @BindView(R.id.fr_tree_folder)
    FrameLayout frTreeFolder;
    @BindView(R.id.fr_folder_detail)
    FrameLayout frfolderDetail;
    @BindView(R.id.sw_show_root)
    SwitchCompat swShowRoot;
    @BindView(R.id.root_on_access)
    View rootOnAccess;

    private Unbinder unbinder;
    private Context context;
    private FolderListPresenter presenter;

    private FolderAdapter adapter;
    /**
     * Created once per fragment and never replaced. The adapter holds this same list, so it is
     * only ever cleared and refilled in place.
     */
    private List<Folder> folders = new ArrayList<>();

    private FolderDetailsFragment detailsFragment;
    private AudioFragment treeFragment;

    private SongMenuPopup folderPopup;

    public static FolderFragment newInstance() {
        Bundle args = new Bundle();

        FolderFragment fragment = new FolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The presenter is dropped with each view (onDestroyView), so each view gets a new one.
        presenter = new FolderListPresenter(context);
        presenter.attachView(this);

        ivNoFolders.setImageResource(R.drawable.note_empty_screen);
        tvNoFolders.setText(R.string.no_folders);

        return view;
    }

    public boolean folderListShown = true;

    /**
     * Runs for every touch on the root switch and always returns true, which consumes the event so
     * the switch never toggles itself. Only on finger-up does it uncheck the switch and swap the
     * detail frame for the tree frame.
     */
    @OnTouch(R.id.sw_show_root)
    public boolean switchStatus(SwitchCompat switchCompat, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            folderListShown = false;
            swShowRoot.setChecked(false);
            frTreeFolder.setVisibility(View.VISIBLE);
            frfolderDetail.setVisibility(View.GONE);

            // The first finger-up creates the tree fragment and adds it under the tag
            // FOLDER_TREES. Later finger-ups only ask the existing fragment to refresh its empty
            // state.
            if (treeFragment == null) {
                treeFragment = AudioFragment.newInstance();
                FragmentNavigator.addFragment(treeFragment, false, "FOLDER_TREES", getChildFragmentManager(), R.id.fr_tree_folder);
            } else {
                treeFragment.updateEmptyState();
            }
        }
        return true;
    }

    public void showFolderList() {
        frTreeFolder.setVisibility(View.GONE);
        frfolderDetail.setVisibility(View.VISIBLE);
        onBecameVisible();
        folderListShown = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive while no view is bound, before onCreateView or after unbind, when
        // swShowRoot is null. The check skips the reset in that case.
        if (isVisibleToUser && swShowRoot != null) {
            swShowRoot.setChecked(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Binding a click listener makes this view clickable, so taps on it are consumed here and do
     * nothing.
     */
    @OnClick(R.id.root_on_access)
    public void fakeClick(View view) {
        // Intentionally left empty.
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler();
    }

    private void setupRecycler() {
        adapter = new FolderAdapter(context, folders, this);
        rvFolders.setLayoutManager(new LinearLayoutManager(context));
        rvFolders.setAdapter(adapter);
        // Pull-to-refresh and the first display both call presenter.loadFolders, whose result
        // arrives in onFoldersLoaded.
        swipeRefreshFolders.setOnRefreshListener(this::reloadFolders);

        presenter.loadFolders();
    }

    private void reloadFolders() {
        presenter.loadFolders();
    }

    private void showEmptyState(boolean visible) {
        if (visible) {
            tvNoFolders.setVisibility(View.VISIBLE);
            ivNoFolders.setVisibility(View.VISIBLE);
            llAdsContainerEmptyFolder.setVisibility(View.VISIBLE);

            onBecameVisible();
        } else {
            tvNoFolders.setVisibility(View.GONE);
            ivNoFolders.setVisibility(View.GONE);
            llAdsContainerEmptyFolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        try {
            // Acts only while ads are enabled and this is the visible page. It handles the first
            // match in this order: an open details fragment, then a tree fragment whose frame is
            // visible, then an empty folder list. For an empty list, the native ad replaces the
            // empty image if the ad's view is visible.
            if (AppConfig.adsEnabled && getUserVisibleHint()) {
                if (detailsFragment != null && !detailsFragment.isRemoving()) {
                    detailsFragment.onBecameVisible();
                } else if (treeFragment != null && !treeFragment.isRemoving() && frTreeFolder.getVisibility() == View.VISIBLE) {
                    treeFragment.updateEmptyState();
                } else if (folders.isEmpty()) {
                    if (AdsManager.nativeAd != null && AdsManager.nativeAd.getAdView() != null && AdsManager.nativeAd.getAdView().getVisibility() == View.VISIBLE) {
                        ivNoFolders.setVisibility(View.GONE);
                        AdsManager.nativeAd.addToContainer(llAdsContainerEmptyFolder);
                    } else {
                        ivNoFolders.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void updateEmptyState() {
        if (folders.isEmpty()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    @Override
    public void onFoldersLoaded(List<Folder> folders) {
        if (swipeRefreshFolders.isRefreshing()) {
            swipeRefreshFolders.setRefreshing(false);
        }

        // The list is refilled in place because the adapter holds this same object. A null result
        // leaves the list empty, which shows the empty state.
        this.folders.clear();
        if (folders != null) {
            this.folders.addAll(folders);
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onFolderClicked(Folder folder) {
        showFolderList();

        // Each click adds a new details fragment for the folder's path to the detail frame. The
        // field keeps the latest one for back handling and visibility.
        detailsFragment = FolderDetailsFragment.newInstance(folder.getPath());
        FragmentNavigator.addFragment(detailsFragment, true, "FOLDER_DETAILS", getChildFragmentManager(), R.id.fr_folder_detail);
    }

    @Override
    public void onFolderMoreClicked(View view, Folder folder, int position) {
        // One popup is created on first use and reused for every folder's more button.
        if (folderPopup == null) {
            folderPopup = new SongMenuPopup(context);
        }
        folderPopup.show(view, folder);
    }

    @Override
    public synchronized boolean handleBackPressed() {
        DebugLog.loge("");
        // Drops the details fragment reference before the base back handling runs, so a later
        // onBecameVisible skips it.
        if (detailsFragment != null) {
            detailsFragment.onDestroy();
            detailsFragment = null;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and detaches the presenter, which also unregisters it from
        // EventBus so it stops receiving folder events.
        unbinder.unbind();
        presenter.detachView();
    }

}
