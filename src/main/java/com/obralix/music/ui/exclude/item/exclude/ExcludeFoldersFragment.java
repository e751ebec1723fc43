/*
 * Screen fragment that lists excluded folders and lets the user act on one of them or on a
 * selection. onCreateView binds the views and attaches a new presenter; onViewCreated then builds
 * the adapter over the fragment's own folders list and asks the presenter to load. The presenter
 * answers through showFolders, which refills that list in place, switches the empty-state views
 * and toggles the host activity's menu item. Exclusion requests go to the presenter, which calls
 * onExcludeComplete when it finishes; onDestroyView unbinds the views and detaches the presenter.
 */
package com.obralix.music.ui.exclude.item.exclude;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.custom.ScrollVisibilityListener;
import com.obralix.music.ui.exclude.ExcludeBaseFragment;
import com.obralix.music.ui.exclude.ExcludeSongActivity;
import com.obralix.music.ui.exclude.SongsIncludeExclueFragment;
import com.obralix.music.ui.exclude.item.FolderSelectAdapter;
import com.obralix.music.ui.exclude.item.FolderSelectListener;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersFragment;
import com.obralix.music.ui.settings.LanguageContextHelper;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ExcludeFoldersFragment extends ExcludeBaseFragment implements ExcludeView {


    private Unbinder unbinder;
    private Context context;
    @BindView(R.id.rv_exIn_songs)
    RecyclerView rvExInSongs;
    @BindView(R.id.iv_song_no_song)
    ImageView ivSongNoSong;
    @BindView(R.id.tv_song_no_song)
    TextView tvSongNoSong;
    @BindView(R.id.ll_ads_container_empty_song)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    private ExcludeFoldersPresenter presenter;
    private FolderSelectAdapter adapter;
    /**
     * The adapter holds this exact list, so it is cleared and refilled but never reassigned.
     */
    private List<Folder> folders = new ArrayList<>();

    public static ExcludeFoldersFragment newInstance() {
        Bundle args = new Bundle();
        ExcludeFoldersFragment fragment = new ExcludeFoldersFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Cached once here for the adapter, the presenter and the toasts.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exclude_songs, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The presenter is dropped with each view (onDestroyView), so each view gets a new one.
        presenter = new ExcludeFoldersPresenter(context);
        presenter.attachView(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    private void setupViews() {
        // Passing true puts the adapter in exclude mode, which picks the remove icon and the
        // excluded-folder avatar.
        adapter = new FolderSelectAdapter(context, folders, true, new FolderSelectListener() {
            @Override
            public void onExcludeFolder(int pos, Folder f) {
                // Wrapping the single folder in a list lets one presenter call serve both a single
                // row and a whole selection.
                List<Folder> fList = new ArrayList<>();
                fList.add(f);
                presenter.excludeFolders(fList);
            }

            @Override
            public void onShowSongs(int pos, Folder f) {
                // Any dialog already shown under the "dialog" tag is removed first, so at most one
                // song list dialog is open at a time.
                Fragment fr = getFragmentManager().findFragmentByTag("dialog");
                if (fr != null) {
                    getFragmentManager().beginTransaction().remove(fr).commit();
                }
                SongsIncludeExclueFragment.newInstance(f)
                        .show(getFragmentManager(), "dialog");
            }
        });
        rvExInSongs.setLayoutManager(new LinearLayoutManager(context));
        rvExInSongs.setAdapter(adapter);

        rvExInSongs.addOnScrollListener(new ScrollVisibilityListener() {
            @Override
            public void onHide() {
                // Slides the button down by its own height while fading it out, and marks it GONE
                // only once the animation ends.
                fab.animate()
                        .translationY(fab.getHeight())
                        .alpha(0.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fab.setVisibility(View.GONE);
                            }
                        });
            }

            @Override
            public void onShow() {
                // Restores the position and opacity; visibility returns to VISIBLE only when the
                // animation ends.
                fab.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });

        // The adapter must be set before this call, because the presenter may answer synchronously
        // and showFolders notifies the adapter.
        presenter.loadExcludedFolders();
        // The empty-state text is set here once; showFolders changes only its visibility.
        tvSongNoSong.setText(R.string.update_db);
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        try {
            if (AppConfig.adsEnabled) {
                if (folders.isEmpty() && isAdded()) {
                    if (AdsManager.instance != null && AdsManager.instance.getAdView() != null && AdsManager.instance.getAdView().getVisibility() == View.VISIBLE) {
                        ivSongNoSong.setVisibility(View.GONE);
                        AdsManager.instance.addToContainer(llAdsContainerEmptySong);
                    } else {
                        // show image no song
                        ivSongNoSong.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFolders(List<Folder> folders) {
        this.folders.clear();
        // A null list is treated as empty.
        if (folders != null)
            this.folders.addAll(folders);

        // Visibilities are set before onBecameVisible so it can then hide the image when an ad is
        // shown.
        if (this.folders.size() == 0) {
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            onBecameVisible();
        } else {
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
        ((ExcludeSongActivity) getActivity()).setMenuItemHidden(isFoldersEmpty());
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the current selection to the presenter, or shows a hint and stops when nothing is
     * selected. The list passed is the adapter's own selection, which onExcludeComplete later
     * clears.
     */
    public void excludeSelected() {

        if (adapter != null && adapter.getSelectedFolders().isEmpty()) {
            ToastUtils.showToast(context, R.string.select_folder_to_exclude_msg);
            return;
        }

        final List<Folder> fList = adapter.getSelectedFolders();
        presenter.excludeFolders(fList);
    }

    public boolean isFoldersEmpty() {
        return folders.isEmpty();
    }

    @Override
    public void onExcludeComplete() {

        try {
            // Two or more selected folders get a general message. Otherwise the first folder's
            // name is quoted before the localized completion text, for example "'Music' " followed
            // by that text.
            if (adapter.getSelectedFolders().size() > 1)
                ToastUtils.showToast(context, R.string.selected_folders_exclude_done);
            else {
                Folder folder = adapter.getSelectedFolders().get(0);
                ToastUtils.showToast(context, "'" + folder.getName() + "' " + LanguageContextHelper.getLocalizedContext(context).getString(R.string.complete_exclude));
            }

        } catch (Exception ex) {
            // The catch keeps clearSelection reachable if building the message throws, for example
            // when the selection is empty.
            ex.printStackTrace();
        }

        // Clearing the selection also rebinds every row, which unticks their checkboxes.
        adapter.clearSelection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching the presenter also unregisters it from the event bus; onCreateView makes a new
        // one for the next view.
        unbinder.unbind();
        presenter.detachView();
    }

    @OnClick(R.id.fab)
    public void OnClick(View view) {
        // Replaces what containerIncludeSongs shows with the include-folders screen, under the tag
        // "FOLDER_INCLUDE".
        FragmentNavigator.replaceFragment(IncludeFoldersFragment.newInstance(), true, "FOLDER_INCLUDE", getActivity().getSupportFragmentManager(), R.id.containerIncludeSongs);
    }
}
