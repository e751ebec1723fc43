/*
 * Runs the playlist list screen: a RecyclerView fed by a PlaylistPresenter, a search box that
 * filters through the presenter, sort and create actions, and a details screen opened as a child
 * fragment. onCreateView binds the views, creates and attaches a presenter, and wires the
 * activity's floating menu when hosted by MainActivity. onViewCreated then builds the adapter
 * around the shared playlists list and asks for the first load. Results return through
 * showPlaylists, which refills that list in place, notifies the adapter and toggles the empty
 * state with its banner ad. searchText survives recreation and is replayed into the search box.
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.actions.SongMenuPopup;
import com.obralix.music.actions.SortMenu;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.ToastUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends BaseFragment implements PlaylistView {
    private View rootView;
    private Context context;


    @BindView(R.id.swipeRefreshPlaylist)
    SwipeRefreshLayout swipeRefreshPlaylist;
    @BindView(R.id.rv_playlist)
    RecyclerView rvPlaylist;
    @BindView(R.id.iv_playlist_no_playlist)
    ImageView ivPlaylistNoPlaylist;
    @BindView(R.id.tv_playlist_no_playlist)
    TextView tvPlaylistNoPlaylist;
    @BindView(R.id.llAdsContainerEmptyPlaylist)
    LinearLayout llAdsContainerEmptyPlaylist;
    @BindView(R.id.ib_PlayList_Search)
    ImageView ibPlayListSearch;
    @BindView(R.id.box_search)
    View boxPlayListSearch;
    @BindView(R.id.tv_PlayListSearch_Title)
    TextView tvPlayListSearchTitle;
    @BindView(R.id.rlPlayListSearch)
    RelativeLayout rlPlayListSearch;
    @BindView(R.id.actv_searchQuery)
    AutoCompleteTextView actvPlayListSearch;
    @BindView(R.id.btnSortList)
    View btnSortList;
    private Unbinder unbinder;

    /**
     * Set only when the host is MainActivity; setUserVisibleHint checks it for null.
     */
    private FloatingActionMenu fabMenu;

    private PlaylistAdapter adapter;

    /**
     * The adapter holds this same list object, so results are copied into it and it is never
     * replaced.
     */
    private List<Playlist> playlists = new ArrayList<>();
    private PlaylistPresenter presenter;
    private MaterialDialog dialog;
    /**
     * Set when a playlist is opened and cleared on back press; onBecameVisible hands off to it
     * while it is added.
     */
    private PlaylistDetailsFragment detailsFragment;
    private SongMenuPopup playlistPopupMenu;
    private SortMenu sortPopupMenu;
    /**
     * Mirrors the search box text. It is saved in onSaveInstanceState and decides whether titles
     * show the playlist count.
     */
    private String searchText = "";

    public static PlaylistFragment newInstance() {
        Bundle args = new Bundle();
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext() is stored once here and used throughout, including by each presenter made
        // in onCreateView.
        context = getContext();
        // The sort menu is made in onCreate, so it outlives view recreation, unlike the presenter.
        sortPopupMenu = new SortMenu(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The presenter is dropped with each view (onDestroyView), so each view gets a new one.
        presenter = new PlaylistPresenter(context);
        presenter.attachView(this);

        ivPlaylistNoPlaylist.setImageResource(R.drawable.ic_no_playlist);
        tvPlaylistNoPlaylist.setText(R.string.no_playlist_yet);

        // floating button
        if (isAdded() && getBaseActivity() instanceof MainActivity) {
            fabMenu = ((MainActivity) getBaseActivity()).fabCreatePlaylist;
            fabMenu.findViewById(R.id.fabMenuItemCreatePlaylist).setOnClickListener(this::onCreateButtonClick);
            // The icon matches the mode stored in preferences at view creation.
            if (PreferenceHelper.isPlaylistGridMode(context)) {
                ((FloatingActionButton) fabMenu.findViewById(R.id.fabMenuItemSwitchToGrid)).setImageResource(R.drawable.ic_grid_mode);
            } else {
                ((FloatingActionButton) fabMenu.findViewById(R.id.fabMenuItemSwitchToGrid)).setImageResource(R.drawable.ic_list_mode);
            }
            fabMenu.findViewById(R.id.fabMenuItemSwitchToGrid).setOnClickListener(this::onFabClick);
        }

        // Restoring a non-empty search sets the text, which fires onPlayListTextChanged and
        // refilters. onPlayListSearch then toggles the box, opening it if hidden.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("searchText"))) {
            actvPlayListSearch.setText(savedInstanceState.getString("searchText"));
            onPlayListSearch();
        }
        return rootView;

    }

    private void onCreateButtonClick(View view) {
        showCreateDialog();
        fabMenu.close(true);
    }

    /**
     * Flips the stored grid/list mode, updates the icon and the list's layout to match, and
     * reloads the list.
     */
    private void onFabClick(View view) {
        if (PreferenceHelper.isPlaylistGridMode(context)) {
            PreferenceHelper.setPlaylistListMode(context);
            ((FloatingActionButton) fabMenu.findViewById(R.id.fabMenuItemSwitchToGrid)).setImageResource(R.drawable.ic_list_mode);
        } else {
            PreferenceHelper.setPlaylistGridMode(context);
            ((FloatingActionButton) fabMenu.findViewById(R.id.fabMenuItemSwitchToGrid)).setImageResource(R.drawable.ic_grid_mode);
        }
        // The layout manager is rebuilt because grid mode needs a span lookup, and the reload
        // rebinds the rows into the new layout.
        setupLayoutManager();
        presenter.loadPlaylists();
        fabMenu.close(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("searchText", searchText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (fabMenu != null) {
            if (visible) {
                // The menu is not shown again while a details fragment sits in the slide-up
                // container, so it stays hidden over the details screen.
                if (getChildFragmentManager().findFragmentById(R.id.container_slide_up_menu) == null)
                    fabMenu.setVisibility(View.VISIBLE);
            } else {
                fabMenu.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews needs the bound views and the presenter from onCreateView, which runs before
        // this.
        setupViews();
    }

    private void setupViews() {
        tvPlayListSearchTitle.setText(R.string.txt_playlist);
        actvPlayListSearch.setHint(R.string.txt_playlist);
        // The adapter must exist before setupLayoutManager, whose grid span lookup asks it for
        // view types.
        adapter = new PlaylistAdapter(context, playlists, this);
        setupLayoutManager();
        rvPlaylist.setAdapter(adapter);

        swipeRefreshPlaylist.setOnRefreshListener(this::onRefresh);

        // First load; the result arrives through showPlaylists.
        presenter.loadPlaylists();
        setupSearchBox();
    }

    /**
     * Grid mode shows two playlists per row; the section headers keep the whole row.
     */
    private void setupLayoutManager() {
        if (PreferenceHelper.isPlaylistGridMode(context)) {
            GridLayoutManager grid = new GridLayoutManager(context, 2);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers (type 0) take both columns and playlist rows take one. With
                    // favoriteSectionSize 4, positions 0 and 4 fill whole rows and the others pair
                    // up.
                    return adapter.getItemViewType(position) == 0 ? 2 : 1;
                }
            });
            rvPlaylist.setLayoutManager(grid);
        } else {
            rvPlaylist.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }
    }

    private void onRefresh() {
        presenter.loadPlaylists();
    }

    private void setupSearchBox() {
        // The keyboard starts hidden even though the search field exists.
        UtilsLib.showOrHideKeyboard(getActivity(), false);
        actvPlayListSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(),
                R.color.whiteColor), PorterDuff.Mode.SRC_IN);

        actvPlayListSearch.setOnEditorActionListener(this::onSearchAction);
    }

    private boolean onSearchAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any of these editor actions submits the query. The keyboard is then hidden, and focus
        // returns to the field 200 ms later.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND) {

            filterPlaylists(actvPlayListSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getBaseActivity(), false);

            new Handler().postDelayed(this::focusSearchField, 200);
        }
        // Returning false leaves the action to the editor's default handling as well.
        return false;
    }

    private void focusSearchField() {
        actvPlayListSearch.requestFocus();
    }

    private void filterPlaylists(String query) {
        // The presenter does the filtering and replies through showPlaylists.
        presenter.search(query);
    }

    private void showEmptyState(boolean show) {
        if (show) {
            btnSortList.setVisibility(View.GONE);
            tvPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlaylist.setVisibility(View.VISIBLE);
            // An empty list reruns the ad logic, which may place the banner in the empty-state
            // container.
            onBecameVisible();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvPlaylistNoPlaylist.setVisibility(View.GONE);
            ivPlaylistNoPlaylist.setVisibility(View.GONE);
            llAdsContainerEmptyPlaylist.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when ads are off or getUserVisibleHint() is false. An open details fragment takes precedence.
     * Otherwise, with an empty list, the ad replaces the placeholder image only if its view is
     * visible. Exceptions are printed and swallowed.
     */
    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        try {
            if (!AppConfig.adsEnabled || !getUserVisibleHint()) {
                return;
            }
            if ((detailsFragment != null) && detailsFragment.isAdded()) {
                detailsFragment.onBecameVisible();
            } else if (playlists.isEmpty() && llAdsContainerEmptyPlaylist != null) {
                try {
                    if ((AdsManager.bannerAds != null) && (AdsManager.bannerAds.getAdView() != null)
                            && (AdsManager.bannerAds.getAdView().getVisibility() == View.VISIBLE)) {
                        ivPlaylistNoPlaylist.setVisibility(View.GONE);
                        AdsManager.bannerAds.addToContainer(llAdsContainerEmptyPlaylist);// show ad
                    } else {
                        ivPlaylistNoPlaylist.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showPlaylists(List<Playlist> data) {
        // Any result stops a pull-to-refresh spinner.
        if (swipeRefreshPlaylist.isRefreshing()) {
            swipeRefreshPlaylist.setRefreshing(false);
        }

        // Refilled in place because the adapter holds this list; a null result leaves it empty.
        playlists.clear();
        if (data != null)
            playlists.addAll(data);

        postNotifyAdapter(rvPlaylist, adapter);

        // An empty result, including an empty search result, shows the empty state and a plain
        // title with no count.
        if (playlists.isEmpty()) {
            tvPlayListSearchTitle.setText(R.string.txt_playlist);
            actvPlayListSearch.setHint(R.string.txt_playlist);
            showEmptyState(true);
        } else {
            showEmptyState(false);
            // While a search is active the title is left unchanged, so a filtered size is never
            // shown as the total.
            if (TextUtils.isEmpty(searchText)) {
                tvPlayListSearchTitle.setText(context.getString(R.string.txt_playlist) + " (" + playlists.size() + ")");
                actvPlayListSearch.setHint(context.getString(R.string.txt_playlist) + " (" + playlists.size() + ")");
            }
        }
    }

    @Override
    public void openPlaylist(Playlist playlist) {
        // Kept so that back press and onBecameVisible can reach it; the floating menu is hidden
        // while details are open.
        detailsFragment = PlaylistDetailsFragment.newInstance(playlist.getId());
        fabMenu.setVisibility(View.GONE);
        FragmentNavigator.addFragment(detailsFragment, true, "PLAYLIST_DETAILS", getChildFragmentManager(), R.id.container_slide_up_menu);
    }

    @Override
    public void showPopupMenu(View v, Playlist playlist, int position) {
        // One popup is created lazily and reused for every playlist.
        if (playlistPopupMenu == null) {
            playlistPopupMenu = new SongMenuPopup(context);
        }
        playlistPopupMenu.show(v, playlist);
    }

    @OnClick(R.id.btnSortList)
    void sortListPlayList() {
        sortPopupMenu.show(btnSortList, "PLAYLIST");
    }

    void showCreateDialog() {
        // A tap while the dialog is showing does nothing, so only one create dialog is open at a
        // time.
        if (dialog != null && dialog.isShowing()) return;
        // Neither cancelable nor auto-dismissed, so it closes only through its buttons. Cancel
        // always closes it, and Add closes it only after onCreateConfirmed validates the name. The
        // input callback is empty because the text is read from the field when Add is pressed.
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.create_playlist)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.playlist_name), "", PlaylistFragment::onDialogInput)
                .negativeText(R.string.cancel)
                .onNegative(this::onCreateCancelled)
                .positiveText(R.string.add)
                .autoDismiss(false)
                .onPositive(this::onCreateConfirmed)
                .build();
        // Turning off extract UI keeps a landscape keyboard from replacing the dialog with a
        // full-screen editor.
        dialog.getInputEditText()
                .setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        dialog.show();
    }

    private static void onDialogInput(MaterialDialog dialog, CharSequence input) {

    }

    private void onCreateCancelled(MaterialDialog dialog, DialogAction which) {
        // The keyboard is hidden from the input field before the dialog goes away.
        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private void onCreateConfirmed(MaterialDialog dialog, DialogAction which) {
        // Trimming first rejects names made only of spaces and drops surrounding spaces from the
        // stored name.
        String input = dialog.getInputEditText().getText().toString().trim();
        if (input.isEmpty()) {
            ToastUtils.showToast(context, R.string.enter_valid_playlist_name);
            return;
        }

        // On either rejection the dialog stays open and only a toast is shown.
        if (presenter.isPlaylistNameTaken(input)) {
            ToastUtils.showToast(context, R.string.playlist_exists);
            return;
        }
        presenter.createPlaylist(input);
        dialog.dismiss();
    }

    @OnClick(R.id.btnClearSearch)
    void onCleaPlayListSearch() {
        // Pressing clear on a non-empty field empties it, which refilters through
        // onPlayListTextChanged. A press on an already empty field closes the box and restores the
        // title.
        if (actvPlayListSearch.getText() != null && !actvPlayListSearch.getText().toString().isEmpty()) {
            actvPlayListSearch.setText(null);
        } else {
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            rlPlayListSearch.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(true);
            UtilsLib.showOrHideKeyboard(getActivity(), false);
        }
    }

    @OnClick({R.id.ib_PlayList_Search, R.id.tv_PlayListSearch_Title})
    void onPlayListSearch() {
        // Opening the box focuses the field, shows the keyboard and makes the search icon
        // unclickable. The closing branch leaves the icon's clickable state unchanged; only the
        // clear button sets it back.
        if (rlPlayListSearch.getVisibility() == View.GONE) {
            rlPlayListSearch.setVisibility(View.VISIBLE);
            actvPlayListSearch.requestFocus();
            UtilsLib.showOrHideKeyboard(getActivity(), true);
            tvPlayListSearchTitle.setVisibility(View.GONE);
            ibPlayListSearch.setClickable(false);
        } else {
            rlPlayListSearch.setVisibility(View.GONE);
            tvPlayListSearchTitle.setVisibility(View.VISIBLE);
            UtilsLib.showOrHideKeyboard(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.actv_searchQuery)
    void onPlayListTextChanged(CharSequence text, int start, int before, int count) {
        // Each text change filters, so search is live and does not depend on the editor action.
        searchText = text.toString();
        filterPlaylists(text.toString());
    }

    /**
     * Clearing the reference after onDestroy() sends later visibility calls to this list instead of the
     * closed details view.
     */
    @Override
    public synchronized boolean handleBackPressed() {
        // The details fragment's onDestroy is called directly before the base back handling runs.
        if (detailsFragment != null) {
            detailsFragment.onDestroy();
            detailsFragment = null;
        }
        return super.handleBackPressed();
    }

    /**
     * Unbinds views, detaches the presenter and closes the create dialog, whose window must not
     * outlive the activity. The unbinder throws if unbound twice, so this must run only once per
     * view creation.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        presenter.detachView();
        if (dialog != null) dialog.dismiss();
    }

}
