/*
 * Butter Knife binder for SongsFragment: the constructor first lets the base fragment binder do
 * its part, then finds each view by id, fills the fragment's fields and routes clicks and text
 * changes to fragment methods. Each view that receives a listener is also kept in a field here, so
 * unbind can detach exactly those listeners. unbind clears the fragment's fields, removes the
 * listeners and the text watcher, and calls the base unbind last; it may run only once per binder.
 */
package com.obralix.music.ui.songs;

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

public class SongsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SongsFragment target;

  /**
   * These view fields exist only so that unbind can take their listeners off again.
   */
  private View ibSongSearchView;

  private View txtSearchTitleView;

  /**
   * The same watcher instance must be kept, because removeTextChangedListener needs the exact
   * object that was added.
   */
  private TextWatcher actvSongSearchTextWatcher;

  private View actvSongSearchView;

  private View btnSortListView;

  private View btnShuffleListView;

  private View clearSearchView;

  public SongsFragment_ViewBinding(final SongsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.rvSongs = Utils.findRequiredViewAsType(source, R.id.rvSongs, "field 'rvSongs'", RecyclerView.class);
    target.swipeRefreshSongs = Utils.findRequiredViewAsType(source, R.id.swipeRefreshSongs, "field 'swipeRefreshSongs'", SwipeRefreshLayout.class);
    target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.ivSongNoSong, "field 'ivSongNoSong'", ImageView.class);
    target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tvSongNoSong, "field 'tvSongNoSong'", TextView.class);
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.llAdsContainerEmptySong, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    // findRequiredView throws an exception naming the field and method if the id is missing;
    // castView then checks the view type.
    view = Utils.findRequiredView(source, R.id.ibSongSearch, "field 'ibSongSearch' and method 'onSearch'");
    target.ibSongSearch = Utils.castView(view, R.id.ibSongSearch, "field 'ibSongSearch'", ImageView.class);
    ibSongSearchView = view;
    // Clicks go through Butter Knife's debouncing listener, which drops rapid repeat clicks, and
    // then to onSearch; the title view below calls the same method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.txtSearchTitle, "field 'txtSearchTitle' and method 'onSearch'");
    target.txtSearchTitle = Utils.castView(view, R.id.txtSearchTitle, "field 'txtSearchTitle'", TextView.class);
    txtSearchTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.actvSongSearchTrack, "field 'actvSongSearchTrack' and method 'onTextChanged'");
    target.actvSongSearchTrack = Utils.castView(view, R.id.actvSongSearchTrack, "field 'actvSongSearchTrack'", AutoCompleteTextView.class);
    actvSongSearchView = view;
    // Only onTextChanged forwards to the fragment; the before and after callbacks do nothing.
    actvSongSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(actvSongSearchTextWatcher);
    target.rlSongSearch = Utils.findRequiredViewAsType(source, R.id.rlSongSearch, "field 'rlSongSearch'", RelativeLayout.class);
    // boxSearch is bound as a plain View, so no type cast is needed.
    target.boxSearch = Utils.findRequiredView(source, R.id.boxSearch, "field 'boxSearch'");
    view = Utils.findRequiredView(source, R.id.btnSortList, "field 'btnSortList' and method 'sortListSong'");
    target.btnSortList = view;
    btnSortListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShuffleList, "field 'btnShuffleList' and method 'shuffAllSong'");
    target.btnShuffleList = view;
    btnShuffleListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shuffAllSong();
      }
    });
    // clearSearch has a click handler but no field on the fragment.
    view = Utils.findRequiredView(source, R.id.clearSearch, "method 'onClearBoxSearch'");
    clearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearBoxSearch();
      }
    });
  }

  @Override
  public void unbind() {
    SongsFragment target = this.target;
    // A second unbind throws; target is set to null right away so that this check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvSongs = null;
    target.swipeRefreshSongs = null;
    target.ivSongNoSong = null;
    target.tvSongNoSong = null;
    target.llAdsContainerEmptySong = null;
    target.ibSongSearch = null;
    target.txtSearchTitle = null;
    target.actvSongSearchTrack = null;
    target.rlSongSearch = null;
    target.boxSearch = null;
    target.btnSortList = null;
    target.btnShuffleList = null;

    // Removing the click listeners drops the anonymous classes' references to the fragment.
    ibSongSearchView.setOnClickListener(null);
    ibSongSearchView = null;
    txtSearchTitleView.setOnClickListener(null);
    txtSearchTitleView = null;
    ((TextView) actvSongSearchView).removeTextChangedListener(actvSongSearchTextWatcher);
    actvSongSearchTextWatcher = null;
    actvSongSearchView = null;
    btnSortListView.setOnClickListener(null);
    btnSortListView = null;
    btnShuffleListView.setOnClickListener(null);
    btnShuffleListView = null;
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;

    // The base unbind runs last, after this class has released its own bindings.
    super.unbind();
  }
}
