/*
 * Connects a FolderFragment to its layout. After the base binding runs, the constructor stores
 * nine views in the fragment's fields. It forwards touches on the root switch to switchStatus and
 * clicks on the root_on_access view to fakeClick. It keeps the two views that have listeners so
 * unbind can remove them. unbind clears every field, detaches both listeners and then runs the
 * base unbind, and it may be called only once.
 */
package com.obralix.music.ui.folder.list;

import android.annotation.SuppressLint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class FolderFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FolderFragment target;

  private View treeRootView;

  private View rootClickView;

  @SuppressLint("ClickableViewAccessibility")
  public FolderFragment_ViewBinding(FolderFragment target, View source) {
    // The base binding runs first, so the fields BaseFragment binds are set before this class adds
    // its own.
    super(target, source);

    this.target = target;

    View view;
    target.rvFolders = Utils.findRequiredViewAsType(source, R.id.rv_folders, "field 'rvFolders'", RecyclerView.class);
    target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
    target.ivNoFolders = Utils.findRequiredViewAsType(source, R.id.iv_no_folders, "field 'ivNoFolders'", ImageView.class);
    target.llAdsContainerEmptyFolder = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty_folder, "field 'llAdsContainerEmptyFolder'", LinearLayout.class);
    target.tvNoFolders = Utils.findRequiredViewAsType(source, R.id.tv_no_folders, "field 'tvNoFolders'", TextView.class);
    target.frTreeFolder = Utils.findRequiredViewAsType(source, R.id.fr_tree_folder, "field 'frTreeFolder'", FrameLayout.class);
    target.frfolderDetail = Utils.findRequiredViewAsType(source, R.id.fr_folder_detail, "field 'frfolderDetail'", FrameLayout.class);
    // The switch is first found as a plain View, so the same view can hold both the field and the
    // touch listener. castView then checks that it is a SwitchCompat.
    view = Utils.findRequiredView(source, R.id.sw_show_root, "field 'swShowRoot' and method 'switchStatus'");
    target.swShowRoot = Utils.castView(view, R.id.sw_show_root, "field 'swShowRoot'", SwitchCompat.class);
    treeRootView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The result of switchStatus is returned as it is, so that method decides whether the
        // switch sees the touch.
        return target.switchStatus(Utils.castParam(p0, "onTouch", 0, "switchStatus", 0, SwitchCompat.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.root_on_access, "field 'rootOnAccess' and method 'fakeClick'");
    target.rootOnAccess = view;
    rootClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FolderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFolders = null;
    target.swipeRefreshFolders = null;
    target.ivNoFolders = null;
    target.llAdsContainerEmptyFolder = null;
    target.tvNoFolders = null;
    target.frTreeFolder = null;
    target.frfolderDetail = null;
    target.swShowRoot = null;
    target.rootOnAccess = null;

    // Removing the listeners stops later touches or clicks on these views from calling into the
    // cleared fragment.
    treeRootView.setOnTouchListener(null);
    treeRootView = null;
    rootClickView.setOnClickListener(null);
    rootClickView = null;

    // Base fields are cleared last, the reverse of the constructor, where the base binding ran
    // first.
    super.unbind();
  }
}
