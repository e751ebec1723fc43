/*
 * Lists albums in a list or a 3-column grid, based on a saved preference, with a toggleable search
 * box, a sort menu and an empty state that can hold an ad. AlbumPresenter loads or searches albums
 * and calls showAlbums. showAlbums refills the albums list shared with the adapter, sets the title
 * with the count while no search text is set, and toggles the empty state. Tapping an album adds
 * an AlbumDetailsFragment as a child fragment, and the fragment is tracked so that visibility
 * calls go to it and back presses drop it. Search text is saved with the instance state and
 * restored when the view is recreated.
 */
package com.obralix.music.ui.album.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.actions.SongMenuPopup;
import com.obralix.music.actions.SortMenu;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.ui.album.details.AlbumDetailsFragment;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.ToastUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment implements AlbumView {

    @BindView(R.id.rl_album_search)
    RelativeLayout rlAlbumSearch;

    @BindView(R.id.box_album_search)
    View boxAlbumSearch;

    @BindView(R.id.tv_album_search_title)
    TextView tvAlbumSearchTitle;

    @BindView(R.id.ib_album_search)
    ImageView ibAlbumSearch;

    @BindView(R.id.actv_album_search)
    AutoCompleteTextView actvAlbumSearch;

    @BindView(R.id.swipe_refresh_albums)
    SwipeRefreshLayout swipeRefreshAlbums;

    @BindView(R.id.rv_albums)
    RecyclerView rvAlbums;

    @BindView(R.id.iv_album_no_album)
    ImageView ivAlbumNoAlbum;

    @BindView(R.id.tv_album_no_album)
    TextView tvAlbumNoAlbum;

    @BindView(R.id.btn_sort_list)
    View btnSortList;

    @BindView(R.id.ll_ads_container_empty_album)
    LinearLayout llAdsContainerEmptyAlbum;

    private Unbinder unbinder;
    private Context context;
    private AlbumAdapter adapter;

    private AlbumPresenter presenter;
    /**
     * Set by openAlbumDetails and cleared in handleBackPressed. While it is non-null,
     * onBecameVisible forwards to the details screen.
     */
    private AlbumDetailsFragment detailsFragment;

    private List<Album> albums = new ArrayList<>();
    private SortMenu sortMenu;
    private SongMenuPopup albumMenu;

    /**
     * Kept up to date by onAlbumTextChanged. When it is non-empty, showAlbums leaves the title and
     * hint unchanged.
     */
    private String searchText = "";

    public static AlbumFragment newInstance() {
        Bundle args = new Bundle();
        AlbumFragment fragment = new AlbumFragment();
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
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        // The presenter is dropped with each view (onDestroyView), so each view gets a new one.
        presenter = new AlbumPresenter(context);
        presenter.attachView(this);

        unbinder = ButterKnife.bind(this, view);
        // The empty-state image and text are set once per view, and showEmptyState only toggles
        // their visibility.
        ivAlbumNoAlbum.setImageResource(R.drawable.img_no_album);
        tvAlbumNoAlbum.setText(R.string.there_are_no_albums);

        sortMenu = new SortMenu(context);

        // Setting the restored text fires onAlbumTextChanged, bound just above, which records
        // searchText and runs a search. onAlbumSearch then toggles the search box's visibility.
        if (savedInstanceState != null) {
            String savedSearchText = savedInstanceState.getString("searchText");
            if (!TextUtils.isEmpty(savedSearchText)) {
                actvAlbumSearch.setText(savedInstanceState.getString("searchText"));
                onAlbumSearch();
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current query so onCreateView can restore it after the fragment is recreated.
        outState.putString("searchText", actvAlbumSearch.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the bound views and the presenter already exist.
        setupViews();
    }

    private void setupViews() {
        tvAlbumSearchTitle.setText(R.string.albums);
        actvAlbumSearch.setHint(R.string.albums);

        // Setup recycler view
        boolean isGridMode = PreferenceHelper.isAlbumGridMode(context);

        adapter = new AlbumAdapter(context, albums, this);

        // The layout manager and the adapter's grid flag must agree so rows inflate with the
        // matching layout. Grid mode uses 3 columns.
        rvAlbums.setLayoutManager(isGridMode ? new GridLayoutManager(context, 3) : new LinearLayoutManager(context));
        rvAlbums.setAdapter(adapter);
        adapter.setGridMode(isGridMode);

        // The first load, whose result arrives in showAlbums.
        presenter.loadAlbums();

        // Pull-to-refresh reloads the full list, and showAlbums stops the spinner.
        swipeRefreshAlbums.setOnRefreshListener(this::reloadAlbums);

        setupSearch();
    }

    private void reloadAlbums() {
        presenter.loadAlbums();
    }

    private void setupSearch() {
        UtilsLib.showOrHideKeyboard(getActivity(), false);

        // Tints the search field's background white.
        actvAlbumSearch.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.whiteColor), PorterDuff.Mode.SRC_IN);

        actvAlbumSearch.setOnEditorActionListener(this::onEditorAction);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these five keyboard actions runs the search. Returning false leaves the event
        // unconsumed, so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_SEND) {

            search(actvAlbumSearch.getText().toString());
            UtilsLib.showOrHideKeyboard(getBaseActivity(), false);
            // Focus is requested back 200 ms after the keyboard is hidden.
            new Handler().postDelayed(this::focusSearch, 200);
        }
        return false;
    }

    private void focusSearch() {
        actvAlbumSearch.requestFocus();
    }

    private void search(String text) {
        presenter.searchAlbums(text);
    }

    /**
     * An empty list hides the sort button and shows the no-album image, the text and the ad
     * container. It then calls onBecameVisible to try to place an ad.
     */
    private void showEmptyState(boolean isShow) {
        if (isShow) {
            btnSortList.setVisibility(View.GONE);
            tvAlbumNoAlbum.setVisibility(View.VISIBLE);
            ivAlbumNoAlbum.setVisibility(View.VISIBLE);
            llAdsContainerEmptyAlbum.setVisibility(View.VISIBLE);
            onBecameVisible();
        } else {
            btnSortList.setVisibility(View.VISIBLE);
            tvAlbumNoAlbum.setVisibility(View.GONE);
            ivAlbumNoAlbum.setVisibility(View.GONE);
            llAdsContainerEmptyAlbum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        try {
            // Acts only when ads are enabled and the fragment is visible to the user. Any
            // exception is caught and printed, so ad problems never break the list.
            if (AppConfig.adsEnabled && getUserVisibleHint()) {
                if (detailsFragment != null) {
                    detailsFragment.onBecameVisible();

                } else {
                    // Ads showed in empty list
                    if (albums.isEmpty()) {
                        // When the shared empty-list ad view exists and is visible, it goes into
                        // this fragment's container in place of the no-album image. Otherwise the
                        // image stays shown.
                        if (AdsManager.emptyListAd != null && AdsManager.emptyListAd.getAdView() != null && AdsManager.emptyListAd.getAdView().getVisibility() == View.VISIBLE) {
                            ivAlbumNoAlbum.setVisibility(View.GONE);
                            AdsManager.emptyListAd.addToContainer(llAdsContainerEmptyAlbum);
                        } else {
                            ivAlbumNoAlbum.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateEmptyState() {
        if (albums.isEmpty()) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
        }
    }

    @OnClick(R.id.btn_sort_list)
    void sortListAlbum() {
        // The string "ALBUM" tells the shared sort menu which kind of list it is sorting.
        sortMenu.show(btnSortList, "ALBUM");
    }

    @Override
    public void showAlbums(List<Album> albumList) {
        if (swipeRefreshAlbums.isRefreshing())
            swipeRefreshAlbums.setRefreshing(false);

        this.albums.clear();
        if (albumList != null)
            this.albums.addAll(albumList);

        DebugLog.loge("mAlbumList: " + albums.size());

        adapter.notifyDataSetChanged();

        // Without search text, the title is the plain albums string for an empty list. With 12
        // albums it becomes that string followed by " (12)", and the search hint gets the same
        // text.
        if (this.albums.isEmpty()) {
            if (TextUtils.isEmpty(searchText)) {
                tvAlbumSearchTitle.setText(R.string.albums);
                actvAlbumSearch.setHint(R.string.albums);
            }

            showEmptyState(true);
        } else {
            if (TextUtils.isEmpty(searchText)) {
                String albumsTitle = context.getString(R.string.albums) + " (" + this.albums.size() + ")";
                tvAlbumSearchTitle.setText(albumsTitle);
                actvAlbumSearch.setHint(albumsTitle);
            }

            // The list is non-empty here, so this ends in showEmptyState(false).
            updateEmptyState();
        }
    }

    @Override
    public void updateLayoutMode(boolean isGridMode) {
        // Sets a new layout manager and sets the adapter again, then updates the adapter's grid
        // flag so newly inflated rows use the matching layout.
        rvAlbums.setLayoutManager(isGridMode ? new GridLayoutManager(getContext(), 3) : new LinearLayoutManager(getContext()));
        rvAlbums.setItemAnimator(new DefaultItemAnimator());
        rvAlbums.setAdapter(adapter);
        adapter.setGridMode(isGridMode);
    }

    @Override
    public void openAlbumDetails(Album album) {
        // The reference is kept so onBecameVisible and handleBackPressed can reach the open
        // details screen.
        detailsFragment = AlbumDetailsFragment.newInstance(album);
        FragmentNavigator.addFragment(detailsFragment, true, "ALBUM_DETAILS", getChildFragmentManager(), R.id.frag_container);
    }

    @Override
    public void showAlbumMenu(View anchorView, Album album, int position) {
        // The album popup is created on first use and reused after that.
        if (albumMenu == null)
            albumMenu = new SongMenuPopup(context);

        albumMenu.show(anchorView, album);
    }

    @OnClick(R.id.ib_album_clear_search)
    void onClearAlbumSearch() {
        // The first press clears the text, which fires onAlbumTextChanged with an empty query. A
        // press on an already empty field closes the search box and shows the title again.
        if (actvAlbumSearch.getText() != null && !actvAlbumSearch.getText().toString().isEmpty()) {
            actvAlbumSearch.setText(null);

        } else {
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);
            rlAlbumSearch.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(true);

            UtilsLib.showOrHideKeyboard(getActivity(), false);
        }
    }

    @OnClick({R.id.ib_album_search, R.id.tv_album_search_title})
    void onAlbumSearch() {
        // Toggles the search box. Opening it hides the title and makes the search icon
        // unclickable, and closing it shows the title again.
        if (rlAlbumSearch.getVisibility() == View.GONE) {
            rlAlbumSearch.setVisibility(View.VISIBLE);
            actvAlbumSearch.requestFocus();
            UtilsLib.showOrHideKeyboard(getActivity(), true);

            tvAlbumSearchTitle.setVisibility(View.GONE);
            ibAlbumSearch.setClickable(false);
        } else {
            rlAlbumSearch.setVisibility(View.GONE);
            tvAlbumSearchTitle.setVisibility(View.VISIBLE);

            UtilsLib.showOrHideKeyboard(getActivity(), false);
        }
    }

    @OnTextChanged(R.id.actv_album_search)
    void onAlbumTextChanged(CharSequence text, int start, int before, int after) {
        // Every text change runs a search and updates searchText, which showAlbums uses to decide
        // whether to touch the title.
        searchText = text.toString();
        search(text.toString());
    }

    @Override
    public synchronized boolean handleBackPressed() {
        // The details fragment is destroyed and forgotten before the base class handles the actual
        // back navigation.
        if (detailsFragment != null) {
            detailsFragment.onDestroy();
            detailsFragment = null;
        }

        return super.handleBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the views and detaches the presenter, which is created again in the next
        // onCreateView.
        unbinder.unbind();
        presenter.detachView();
    }
}
