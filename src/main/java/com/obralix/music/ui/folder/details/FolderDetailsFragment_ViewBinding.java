/*
 * Connects FolderDetailsFragment's annotated fields and click handlers to the views of its
 * inflated layout and undoes both on unbind. The constructor looks up each view by id, assigns the
 * field views and wraps the shuffle, sort, back and root-layout clicks in debouncing listeners
 * that call the fragment's methods. The clicked views are also kept in this object, so unbind can
 * remove their listeners after nulling the fragment's fields. The base binding then releases its
 * own views.
 */
package com.obralix.music.ui.folder.details;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class FolderDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FolderDetailsFragment target;

  /**
   * Each view given a click listener is kept here, including those with no field in the fragment,
   * so unbind can remove its listener.
   */
  private View btnShuffleAllView;

  private View sortView;

  private View backView;

  private View fakeClickView;

  public FolderDetailsFragment_ViewBinding(final FolderDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvFolderDetailTitle = Utils.findRequiredViewAsType(source, R.id.tvFolderDetailTitle, "field 'tvFolderDetailTitle'", TextView.class);
    target.rvFolderDetail = Utils.findRequiredViewAsType(source, R.id.rvFolderDetail, "field 'rvFolderDetail'", RecyclerView.class);
    // The description names the field and method and appears in the error thrown when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.btnShuffleAll, "field 'btnShuffleAll' and method 'shuffAllSong'");
    target.btnShuffleAll = view;
    btnShuffleAllView = view;
    // DebouncingOnClickListener drops clicks that come too close after one another, so a quick
    // double tap does not run shuffAllSong twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shuffAllSong();
      }
    });
    target.swipeRefreshFolderDetail = Utils.findRequiredViewAsType(source, R.id.swipeRefreshFolderDetail, "field 'swipeRefreshFolderDetail'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.sort, "method 'sortListSong'");
    sortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on to the fragment, which hands it to SortMenu.show.
        target.sortListSong(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutRootFolderDetail, "method 'fakeClick'");
    fakeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    FolderDetailsFragment target = this.target;
    // Unbinding twice throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFolderDetailTitle = null;
    target.rvFolderDetail = null;
    target.btnShuffleAll = null;
    target.swipeRefreshFolderDetail = null;

    // Listeners are removed because each one captures the fragment, so the views stop referencing
    // it.
    btnShuffleAllView.setOnClickListener(null);
    btnShuffleAllView = null;
    sortView.setOnClickListener(null);
    sortView = null;
    backView.setOnClickListener(null);
    backView = null;
    fakeClickView.setOnClickListener(null);
    fakeClickView = null;

    super.unbind();
  }
}
