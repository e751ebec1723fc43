/*
 * Shows the song list screen with pull-to-refresh, a collapsible search box, sort and shuffle
 * buttons, and an empty state that can host an ad. A SongListPresenter does the loading, scanning
 * and searching and answers through showSongs and hideRefreshing. The songs field is the same list
 * object the SongAdapter reads, so showSongs refills it in place and notifies the adapter. Each
 * view gets its own presenter and Butter Knife binding, created in onCreateView and released in
 * onDestroyView. Typed search text survives recreation through the saved-state bundle.
 */
package com.obralix.music.ui.songs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.obralix.music.actions.SongPopupMenu;
import com.obralix.music.actions.SortMenu;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.SongListFragment;
import com.obralix.music.ui.player.PlayerActivity;
import com.obralix.music.utils.AdsManager;
import com.obralix.music.utils.ToastUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class SongsFragment extends SongListFragment implements SongsView {
    
    @BindView(R.id.rvSongs)
    RecyclerView rvSongs;
    @BindView(R.id.swipeRefreshSongs)
    SwipeRefreshLayout swipeRefreshSongs;
    @BindView(R.id.ivSongNoSong)
    ImageView ivSongNoSong;
    @BindView(R.id.tvSongNoSong)
    TextView tvSongNoSong;
    @BindView(R.id.llAdsContainerEmptySong)
    LinearLayout llAdsContainerEmptySong;
    @BindView(R.id.ibSongSearch)
    ImageView ibSongSearch;
    @BindView(R.id.txtSearchTitle)
    TextView txtSearchTitle;
    @BindView(R.id.actvSongSearchTrack)
    AutoCompleteTextView actvSongSearchTrack;
    @BindView(R.id.rlSongSearch)
    RelativeLayout rlSongSearch;
    @BindView(R.id.boxSearch)
    View boxSearch;
    @BindView(R.id.btnSortList)
    View btnSortList;
    @BindView(R.id.btnShuffleList)
    View btnShuffleList;
    
    private Context       context;
    private Unbinder      unbinder;
    private SortMenu      sortMenu;
    private SongPopupMenu songOptionsMenu;
    
    /**
     * Shared with the adapter by reference; it is never replaced, only cleared and refilled.
     */
    private ArrayList<Song> songs       = new ArrayList<>();
    private SongListPresenter presenter;
    /**
     * Last text typed in the search box; while it is non-empty, showSongs leaves the title and
     * hint unchanged.
     */
    private String            searchQuery = "";
    
    public static SongsFragment newInstance() {
        Bundle        args     = new Bundle();
        SongsFragment fragment = new SongsFragment();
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
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        // The presenter is dropped with each view (onDestroyView), so each view gets a new one.
        presenter = new SongListPresenter(context);
        presenter.attachView(this);
        // Must run before any @BindView field is used; the returned unbinder is released in
        // onDestroyView().
        unbinder = ButterKnife.bind(this, view);
        
        ivSongNoSong.setImageResource(R.drawable.ic_recent_history);
        tvSongNoSong.setText(R.string.txt_no_track);
        //Init sortMenu
        sortMenu = new SortMenu(context);
        
        // The key must match the one written in onSaveInstanceState. Setting the text fires
        // onTextChanged through the binding's TextWatcher, which stores the query and asks the
        // presenter to search, so the binding and the attached presenter above must already exist.
        // onSearch then toggles the search box open.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("searchText"))) {
            actvSongSearchTrack.setText(savedInstanceState.getString("searchText"));
            onSearch();
        }
        
        return view;
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView when the view is recreated.
        outState.putString("searchText", actvSongSearchTrack.getText().toString());
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupRecyclerView runs first so the adapter exists before any showSongs callback
        // notifies it.
        setupRecyclerView();
        loadSongs();
    }
    
    public void loadSongs() {
        // The spinner is turned off again by showSongs or hideRefreshing.
        swipeRefreshSongs.setRefreshing(true);
        presenter.reloadSongs();
    }
    
    private void setupRecyclerView() {
        // Passing this as the listener selects the full row layout with an overflow button; the
        // adapter field is inherited from the superclass.
        adapter = new SongAdapter(context, songs, this);
        rvSongs.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rvSongs.setAdapter(adapter);
        // A pull asks the presenter for a fresh scan, unlike the plain reload in loadSongs.
        swipeRefreshSongs.setOnRefreshListener(this::reloadSongs);
        setupSearchBox();
        btnShuffleList.setVisibility(View.VISIBLE);
    }
    
    private void reloadSongs() {
        presenter.startScan();
    }
    
    private void setupSearchBox() {
        UtilsLib.showOrHideKeyboard(getActivity(), false);
        actvSongSearchTrack.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        actvSongSearchTrack.setOnEditorActionListener((v, actionId, event) -> {
            // Any of these five IME actions runs the search; other actions are ignored here.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND) {
                searchSongs(actvSongSearchTrack.getText().toString());
                UtilsLib.showOrHideKeyboard(getBaseActivity(), false);
                // The box is refocused 200 ms later, after the request to hide the keyboard.
                new Handler().postDelayed(this::focusSearchBox, 200);
            }
            // Returning false leaves the event unconsumed, so the editor's default action handling
            // still runs.
            return false;
        });
    }
    
    private void focusSearchBox() {
        actvSongSearchTrack.requestFocus();
    }
    
    public void searchSongs(String query) {
        presenter.search(query);
    }
    
    @Override
    public void onBecameVisible() {
        super.onBecameVisible();
        try {
            // Acts only when ads are on, the list is empty and the page is visible to the user.
            // The shared empty-screen ad is moved into this fragment's container only if its view
            // exists and is visible; otherwise the placeholder image stays shown.
            if (AppConfig.adsEnabled && songs.isEmpty() && getUserVisibleHint()) {
                if (AdsManager.emptyScreenAd != null && AdsManager.emptyScreenAd.getAdView() != null && AdsManager.emptyScreenAd.getAdView().getVisibility() == View.VISIBLE) {
                    ivSongNoSong.setVisibility(View.GONE);
                    AdsManager.emptyScreenAd.addToContainer(llAdsContainerEmptySong);
                } else {
                    ivSongNoSong.setVisibility(View.VISIBLE);
                }
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void showEmptyState(boolean isShow) {
        if (isShow) {
            //Hide menu
            btnSortList.setVisibility(View.GONE);
            btnShuffleList.setVisibility(View.GONE);
            tvSongNoSong.setVisibility(View.VISIBLE);
            ivSongNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptySong.setVisibility(View.VISIBLE);
            // Re-runs the ad check each time the list becomes empty.
            onBecameVisible();
        } else {
            //Show menu
            btnSortList.setVisibility(View.VISIBLE);
            btnShuffleList.setVisibility(View.VISIBLE);
            tvSongNoSong.setVisibility(View.GONE);
            ivSongNoSong.setVisibility(View.GONE);
            llAdsContainerEmptySong.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void hideRefreshing() {
        if (swipeRefreshSongs.isRefreshing())
            swipeRefreshSongs.setRefreshing(false);
    }
    
    @Override
    public void showSongs(List<Song> songs) {
        
        if (swipeRefreshSongs.isRefreshing())
            swipeRefreshSongs.setRefreshing(false);
        
        this.songs.clear();
        // A null list is treated as empty.
        if (songs != null)
            this.songs.addAll(songs);
        adapter.notifyDataSetChanged();
        // For 12 songs and no active search, the title and hint read the song label followed by "
        // (12)". While a search is active, both keep their previous text.
        if (this.songs.isEmpty()) {
            showEmptyState(true);
            if (TextUtils.isEmpty(searchQuery)) {
                txtSearchTitle.setText(R.string.txt_song);
                actvSongSearchTrack.setHint(R.string.txt_song);
            }
        } else {
            showEmptyState(false);
            if (TextUtils.isEmpty(searchQuery)) {
                txtSearchTitle.setText(context.getString(R.string.txt_song) + " (" + this.songs.size() + ")");
                actvSongSearchTrack.setHint(context.getString(R.string.txt_song) + " (" + this.songs.size() + ")");
            }
        }
    }
    
    @Override
    public void onSongClicked(Song song, int position) {
        // A tap on the current song, matched by cursorId, opens the player screen with request
        // code 12. A tap on any other row starts a queue of the whole shown list from that
        // position.
        if (MusicPlayer.getCurrentSong().cursorId == song.cursorId) {
            Intent intent = new Intent(context, PlayerActivity.class);
            ((Activity) context).startActivityForResult(intent, 12);
        } else {
            MusicPlayer.openQueue(songs, position, true);
        }
    }
    
    /**
     * Show song menu
     */
    @Override
    public void showSongMenu(View view, Song song, int position) {
        // Created on first use and reused for later menus.
        if (songOptionsMenu == null) {
            songOptionsMenu = new SongPopupMenu(context, getChildFragmentManager());
        }
        songOptionsMenu.show(view, song, position, songs);
    }
    
    @OnClick(R.id.btnSortList)
    void sortListSong() {
        sortMenu.show(btnSortList, "SONG");
    }
    
    @OnClick(R.id.btnShuffleList)
    void shuffAllSong() {
        // Shuffles the list as currently shown, which is the search result while a search is
        // active.
        MusicPlayer.openAndShuffleQueue(songs, true);
    }
    
    @OnClick(R.id.clearSearch)
    void onClearBoxSearch() {
        // The first tap clears the text, which fires onTextChanged and searches with an empty
        // query. A tap on an already empty box closes it and makes the search icon clickable
        // again.
        if (actvSongSearchTrack.getText() != null && !actvSongSearchTrack.getText().toString().isEmpty()) {
            actvSongSearchTrack.setText(null);
        } else {
            txtSearchTitle.setVisibility(View.VISIBLE);
            rlSongSearch.setVisibility(View.GONE);
            ibSongSearch.setClickable(true);
            UtilsLib.showOrHideKeyboard(getActivity(), false);
        }
    }
    
    @OnClick({R.id.ibSongSearch, R.id.txtSearchTitle})
    void onSearch() {
        // Opening the box makes the search icon unclickable; onClearBoxSearch is where it becomes
        // clickable again.
        if (rlSongSearch.getVisibility() == View.GONE) {
            rlSongSearch.setVisibility(View.VISIBLE);
            actvSongSearchTrack.requestFocus();
            UtilsLib.showOrHideKeyboard(getActivity(), true);
            txtSearchTitle.setVisibility(View.GONE);
            ibSongSearch.setClickable(false);
        } else {
            rlSongSearch.setVisibility(View.GONE);
            txtSearchTitle.setVisibility(View.VISIBLE);
            UtilsLib.showOrHideKeyboard(getActivity(), false);
        }
    }
    
    @OnTextChanged(R.id.actvSongSearchTrack)
    void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, including clearing the text, starts a new search.
        searchQuery = s.toString();
        searchSongs(searchQuery);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before unbinding. After unbind every bound view field is null,
        // so no callback may touch those fields until the next onCreateView.
        presenter.detachView();
        unbinder.unbind();
    }
}
