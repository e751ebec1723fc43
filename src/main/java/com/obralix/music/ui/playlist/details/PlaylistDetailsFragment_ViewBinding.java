/*
 * Connects the fields and click handlers of PlaylistDetailsFragment to the views of its layout by
 * id, and undoes this in unbind. The constructor looks up each required view, casts it to the
 * field's type where there is a field, and sets a DebouncingOnClickListener that forwards to the
 * fragment's handler. Views with handlers are kept in fields so unbind can remove their listeners.
 * unbind clears the fragment's fields, detaches the listeners and then calls the base unbind.
 */
package com.obralix.music.ui.playlist.details;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class PlaylistDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set in the constructor and nulled by unbind, which uses it to detect a second call.
   */
  private PlaylistDetailsFragment target;

  private View viewIvPlMore;
  private View viewIvPlDetailAdd;
  private View viewSort;
  private View viewBack;
  private View viewFakeClick;

  /**
   * A required id missing from source makes the lookup throw, so the layout must hold every id
   * used here. The ids iv_pl_more and iv_pl_detail_add each fill a field and get a click handler
   * from a single lookup.
   */
  public PlaylistDetailsFragment_ViewBinding(final PlaylistDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvPlDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_pl_detail_title, "field 'tvPlDetailTitle'", TextView.class);
    target.rvPlDetail = Utils.findRequiredViewAsType(source, R.id.rv_pl_detail, "field 'rvPlDetail'", RecyclerView.class);
    target.swipeRefreshPlDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_pl_detail, "field 'swipeRefreshPlDetail'", SwipeRefreshLayout.class);
    target.ivPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.iv_pl_detail_no_song, "field 'ivPlDetailNoSong'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_pl_more, "field 'ivPlMore' and method 'onShowAlbumContextMenu'");
    target.ivPlMore = Utils.castView(view, R.id.iv_pl_more, "field 'ivPlMore'", ImageView.class);
    viewIvPlMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowAlbumContextMenu();
      }
    });
    target.tvPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.tv_pl_detail_no_song, "field 'tvPlDetailNoSong'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_pl_detail_add, "field 'ivPlDetailAdd' and method 'onAddSongToPlaylist'");
    target.ivPlDetailAdd = Utils.castView(view, R.id.iv_pl_detail_add, "field 'ivPlDetailAdd'", ImageView.class);
    viewIvPlDetailAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSongToPlaylist();
      }
    });
    target.llAdsContainerEmptyPlDetail = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty_pl_detail, "field 'llAdsContainerEmptyPlDetail'", LinearLayout.class);
    // Sort, back and fake_view_click get handlers only, with no field in the fragment;
    // sortListSong receives the clicked view as its anchor.
    view = Utils.findRequiredView(source, R.id.iv_pl_detail_sort, "method 'sortListSong'");
    viewSort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListSong(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pl_detail_back, "method 'onBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.fake_view_click, "method 'fakeClick'");
    viewFakeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistDetailsFragment target = this.target;
    // A second unbind throws, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPlDetailTitle = null;
    target.rvPlDetail = null;
    target.swipeRefreshPlDetail = null;
    target.ivPlDetailNoSong = null;
    target.ivPlMore = null;
    target.tvPlDetailNoSong = null;
    target.ivPlDetailAdd = null;
    target.llAdsContainerEmptyPlDetail = null;

    // Listeners are removed before the references are dropped, so clicks no longer reach the
    // fragment.
    viewIvPlMore.setOnClickListener(null);
    viewIvPlMore = null;
    viewIvPlDetailAdd.setOnClickListener(null);
    viewIvPlDetailAdd = null;
    viewSort.setOnClickListener(null);
    viewSort = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewFakeClick.setOnClickListener(null);
    viewFakeClick = null;

    super.unbind();
  }
}
