/*
 * Binds the playlist screen's views into PlaylistFragment and forwards their events to it. The
 * constructor calls the base binding first, looks up each required view in the inflated layout and
 * stores it in the fragment's fields. It then attaches debounced click listeners and a text
 * watcher that call fragment methods. unbind() reverses all of this and can run only once. The
 * views that carry listeners are also kept privately, so their listeners can still be detached
 * after the fragment's fields have been nulled.
 */
package com.obralix.music.ui.playlist.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

/**
 * Holds one fragment's bindings from construction until unbind(); a null target marks it as
 * already unbound.
 */
public class PlaylistFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PlaylistFragment target;

    /**
     * These references exist only so unbind() can remove listeners; the fragment's own fields are
     * cleared before that happens.
     */
    private View viewIbPlayListSearch;
    private View viewTvPlayListSearchTitle;
    private View viewActvPlayListSearch;
    /**
     * The exact watcher instance is kept because removeTextChangedListener only detaches the same
     * object that was added.
     */
    private TextWatcher viewActvPlayListSearchTextWatcher;
    private View viewBtnSortList;
    private View viewBtnClearSearch;

    public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
        // The base class binds its own views first, and super.unbind() runs last, so the teardown
        // order is the reverse of the setup order.
        super(target, source);

        this.target = target;

        View view;
        // Each required lookup throws if the id is absent or the view has the wrong type, and the
        // quoted field name appears in that error message.
        target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.rv_playlist, "field 'rvPlaylist'", RecyclerView.class);
        target.swipeRefreshPlaylist = Utils.findRequiredViewAsType(source, R.id.swipeRefreshPlaylist, "field 'swipeRefreshPlaylist'", SwipeRefreshLayout.class);
        target.ivPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.iv_playlist_no_playlist, "field 'ivPlaylistNoPlaylist'", ImageView.class);
        target.tvPlaylistNoPlaylist = Utils.findRequiredViewAsType(source, R.id.tv_playlist_no_playlist, "field 'tvPlaylistNoPlaylist'", TextView.class);
        target.llAdsContainerEmptyPlaylist = Utils.findRequiredViewAsType(source, R.id.llAdsContainerEmptyPlaylist, "field 'llAdsContainerEmptyPlaylist'", LinearLayout.class);
        // A single lookup serves both the field and its click listener, so the local variable is
        // reused for each view that has a handler.
        view = Utils.findRequiredView(source, R.id.ib_PlayList_Search, "field 'ibPlayListSearch' and method 'onPlayListSearch'");
        target.ibPlayListSearch = Utils.castView(view, R.id.ib_PlayList_Search, "field 'ibPlayListSearch'", ImageView.class);
        viewIbPlayListSearch = view;
        // ButterKnife's debouncing listener ignores repeated taps until its main-thread reset
        // runs, so a double tap opens the search only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayListSearch();
            }
        });
        // Tapping the search title and tapping the search icon both lead to the same fragment
        // method.
        view = Utils.findRequiredView(source, R.id.tv_PlayListSearch_Title, "field 'tvPlayListSearchTitle' and method 'onPlayListSearch'");
        target.tvPlayListSearchTitle = Utils.castView(view, R.id.tv_PlayListSearch_Title, "field 'tvPlayListSearchTitle'", TextView.class);
        viewTvPlayListSearchTitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayListSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.actv_searchQuery, "field 'actvPlayListSearch' and method 'onPlayListTextChanged'");
        target.actvPlayListSearch = Utils.castView(view, R.id.actv_searchQuery, "field 'actvPlayListSearch'", AutoCompleteTextView.class);
        viewActvPlayListSearch = view;
        // Only onTextChanged is forwarded, with the same arguments; the before and after callbacks
        // do nothing.
        viewActvPlayListSearchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onPlayListTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(viewActvPlayListSearchTextWatcher);
        target.rlPlayListSearch = Utils.findRequiredViewAsType(source, R.id.rlPlayListSearch, "field 'rlPlayListSearch'", RelativeLayout.class);
        // boxPlayListSearch is bound as a plain View, without a cast.
        target.boxPlayListSearch = Utils.findRequiredView(source, R.id.box_search, "field 'boxPlayListSearch'");
        // btnSortList is also stored as a plain View, so any view type in the layout works for it.
        view = Utils.findRequiredView(source, R.id.btnSortList, "field 'btnSortList' and method 'sortListPlayList'");
        target.btnSortList = view;
        viewBtnSortList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sortListPlayList();
            }
        });
        // The clear button has no fragment field, so viewBtnClearSearch is the only reference left
        // to detach its listener.
        view = Utils.findRequiredView(source, R.id.btnClearSearch, "method 'onCleaPlayListSearch'");
        viewBtnClearSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCleaPlayListSearch();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying the target and nulling the field first makes a second unbind() throw instead of
        // clearing things twice.
        PlaylistFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields keeps the fragment from holding on to views after its layout is gone.
        target.rvPlaylist = null;
        target.swipeRefreshPlaylist = null;
        target.ivPlaylistNoPlaylist = null;
        target.tvPlaylistNoPlaylist = null;
        target.llAdsContainerEmptyPlaylist = null;
        target.ibPlayListSearch = null;
        target.tvPlayListSearchTitle = null;
        target.actvPlayListSearch = null;
        target.rlPlayListSearch = null;
        target.boxPlayListSearch = null;
        target.btnSortList = null;

        // The listeners are detached through the private references, because the fragment fields
        // above are already null.
        viewIbPlayListSearch.setOnClickListener(null);
        viewIbPlayListSearch = null;
        viewTvPlayListSearchTitle.setOnClickListener(null);
        viewTvPlayListSearchTitle = null;
        ((TextView) viewActvPlayListSearch).removeTextChangedListener(viewActvPlayListSearchTextWatcher);
        // The watcher reference is dropped only after the removal above, which needs this same
        // instance.
        viewActvPlayListSearchTextWatcher = null;
        viewActvPlayListSearch = null;
        viewBtnSortList.setOnClickListener(null);
        viewBtnSortList = null;
        viewBtnClearSearch.setOnClickListener(null);
        viewBtnClearSearch = null;

        super.unbind();
    }
}
