/*
 * The constructor lets the base binding handle its views first, then finds each AlbumFragment view
 * in source by id, casts it where the field has a concrete type, and stores it in the fragment's
 * field. Views that get a listener are also kept in the view* fields, because unbind clears the
 * fragment's fields first and still needs those views to detach exactly the listeners added here.
 * Each inflated view is bound once and unbound once; a second unbind throws.
 */
package com.obralix.music.ui.album.list;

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
 * Binds AlbumFragment's views, clicks and search text watcher; unbind removes the listeners again.
 */
public class AlbumFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * unbind sets this to null, and that null is what marks the binding as already cleared.
     */
    private AlbumFragment target;

    private View viewTvAlbumSearchTitle;
    private View viewIbAlbumSearch;
    private View viewActvAlbumSearch;
    /**
     * The same watcher object must be kept, since removeTextChangedListener removes only the exact
     * instance that was added.
     */
    private TextWatcher viewActvAlbumSearchTextWatcher;
    private View viewBtnSortList;
    private View viewIbAlbumClearSearch;

    public AlbumFragment_ViewBinding(AlbumFragment target, View source) {
        super(target, source);

        this.target = target;

        // Scratch holder reused for every view that needs both a field and a listener.
        View view;
        // findRequiredViewAsType throws if source lacks the id or the view has another type; the
        // quoted text names the field in that error.
        target.rlAlbumSearch = Utils.findRequiredViewAsType(source, R.id.rl_album_search, "field 'rlAlbumSearch'", RelativeLayout.class);
        target.boxAlbumSearch = Utils.findRequiredView(source, R.id.box_album_search, "field 'boxAlbumSearch'");
        // The title text and the search icon both call onAlbumSearch, so a tap on either one
        // starts the search.
        view = Utils.findRequiredView(source, R.id.tv_album_search_title, "field 'tvAlbumSearchTitle' and method 'onAlbumSearch'");
        target.tvAlbumSearchTitle = Utils.castView(view, R.id.tv_album_search_title, "field 'tvAlbumSearchTitle'", TextView.class);
        viewTvAlbumSearchTitle = view;
        // DebouncingOnClickListener ignores taps that arrive before the one it just handled has
        // settled, so a double tap runs the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_album_search, "field 'ibAlbumSearch' and method 'onAlbumSearch'");
        target.ibAlbumSearch = Utils.castView(view, R.id.ib_album_search, "field 'ibAlbumSearch'", ImageView.class);
        viewIbAlbumSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.actv_album_search, "field 'actvAlbumSearch' and method 'onAlbumTextChanged'");
        target.actvAlbumSearch = Utils.castView(view, R.id.actv_album_search, "field 'actvAlbumSearch'", AutoCompleteTextView.class);
        viewActvAlbumSearch = view;
        // Only onTextChanged forwards, and it passes all four arguments on unchanged; the before
        // and after hooks do nothing.
        viewActvAlbumSearchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onAlbumTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(viewActvAlbumSearchTextWatcher);
        // These views get a field but no listener, so unbind only nulls them.
        target.swipeRefreshAlbums = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_albums, "field 'swipeRefreshAlbums'", SwipeRefreshLayout.class);
        target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rv_albums, "field 'rvAlbums'", RecyclerView.class);
        target.ivAlbumNoAlbum = Utils.findRequiredViewAsType(source, R.id.iv_album_no_album, "field 'ivAlbumNoAlbum'", ImageView.class);
        target.tvAlbumNoAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album_no_album, "field 'tvAlbumNoAlbum'", TextView.class);
        // btnSortList is typed as a plain View, so no cast is needed.
        view = Utils.findRequiredView(source, R.id.btn_sort_list, "field 'btnSortList' and method 'sortListAlbum'");
        target.btnSortList = view;
        viewBtnSortList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sortListAlbum();
            }
        });
        target.llAdsContainerEmptyAlbum = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty_album, "field 'llAdsContainerEmptyAlbum'", LinearLayout.class);
        // The clear button has no field on the fragment; only viewIbAlbumClearSearch refers to it.
        view = Utils.findRequiredView(source, R.id.ib_album_clear_search, "method 'onClearAlbumSearch'");
        viewIbAlbumClearSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClearAlbumSearch();
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy keeps the fragment reachable after the field is nulled, so its fields can
        // still be cleared.
        AlbumFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlAlbumSearch = null;
        target.boxAlbumSearch = null;
        target.tvAlbumSearchTitle = null;
        target.ibAlbumSearch = null;
        target.actvAlbumSearch = null;
        target.swipeRefreshAlbums = null;
        target.rvAlbums = null;
        target.ivAlbumNoAlbum = null;
        target.tvAlbumNoAlbum = null;
        target.btnSortList = null;
        target.llAdsContainerEmptyAlbum = null;

        // Each listener is removed before its view reference is dropped, so the view stops calling
        // into the fragment.
        viewTvAlbumSearchTitle.setOnClickListener(null);
        viewTvAlbumSearchTitle = null;
        viewIbAlbumSearch.setOnClickListener(null);
        viewIbAlbumSearch = null;
        ((TextView) viewActvAlbumSearch).removeTextChangedListener(viewActvAlbumSearchTextWatcher);
        viewActvAlbumSearchTextWatcher = null;
        viewActvAlbumSearch = null;
        viewBtnSortList.setOnClickListener(null);
        viewBtnSortList = null;
        viewIbAlbumClearSearch.setOnClickListener(null);
        viewIbAlbumClearSearch = null;

        // The base binding is cleared last, after this class's own fields and listeners.
        super.unbind();
    }
}
