/*
 * Connects AlbumDetailsFragment's view fields and click handlers to views looked up by id in the
 * inflated layout, and undoes those connections on unbind. Every view that has a click handler is
 * kept in a field so unbind can remove its listener. unbind works once: a second call throws. The
 * base class bindings are made first in the constructor and cleared last in unbind.
 */
package com.obralix.music.ui.album.details;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class AlbumDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AlbumDetailsFragment target;

  private View viewBtnShuffleAll;

  private View viewBtnSortList;

  private View viewBtnBack;

  private View viewRlAlbumDetailContent;

  public AlbumDetailsFragment_ViewBinding(final AlbumDetailsFragment target, View source) {
    super(target, source);

    // target is kept so unbind can null out its fields, and it doubles as the flag that marks the
    // bindings as already cleared.
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has the
    // wrong type, so the layout must contain every one of these views.
    target.tvAlbumDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_album_detail_title, "field 'tvAlbumDetailTitle'", TextView.class);
    target.rvAlbumDetail = Utils.findRequiredViewAsType(source, R.id.rv_album_detail, "field 'rvAlbumDetail'", RecyclerView.class);
    target.swipeRefreshAlbumDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_album_detail, "field 'swipeRefreshAlbumDetail'", SwipeRefreshLayout.class);
    // The shuffle button is both a bound field and a click source, so a single lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_shuffle_all, "field 'btnShuffleAll' and method 'shuffAllSong'");
    target.btnShuffleAll = view;
    viewBtnShuffleAll = view;
    // Butterknife's debouncing listener drops clicks that come right after one it has just
    // handled, which keeps a double tap from shuffling twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shuffAllSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
    viewBtnSortList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListSong(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_album_detail_content, "method 'fakeClick'");
    viewRlAlbumDetailContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumDetailsFragment target = this.target;
    // Clearing target first makes any repeat call fail here instead of running on fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlbumDetailTitle = null;
    target.rvAlbumDetail = null;
    target.swipeRefreshAlbumDetail = null;
    target.btnShuffleAll = null;

    // Listeners are removed so the retained views no longer point back at the fragment's methods.
    viewBtnShuffleAll.setOnClickListener(null);
    viewBtnShuffleAll = null;
    viewBtnSortList.setOnClickListener(null);
    viewBtnSortList = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewRlAlbumDetailContent.setOnClickListener(null);
    viewRlAlbumDetailContent = null;

    // Base class bindings are released after this class's own.
    super.unbind();
  }
}
