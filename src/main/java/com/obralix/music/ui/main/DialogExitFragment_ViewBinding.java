/*
 * Binds DialogExitFragment to its layout. It stores the ad container in the target's field and
 * forwards checked-state changes of the checkbox and the Exit and Cancel clicks to the target's
 * handlers. The three source views are kept so unbind can detach their listeners. unbind also
 * clears target, so it can run only once.
 */
package com.obralix.music.ui.main;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class DialogExitFragment_ViewBinding implements Unbinder {
  public DialogExitFragment_ViewBinding(final DialogExitFragment target, View source) {
    this.target = target;

    target.llAdsContainerExit = Utils.findRequiredViewAsType(source, R.id.llAdsContainerExit, "field 'llAdsContainerExit'", RelativeLayout.class);
    View view;
    // The checkbox is found as a plain View and cast to CompoundButton; a layout where checkBox is
    // not a CompoundButton fails with ClassCastException.
    view = Utils.findRequiredView(source, R.id.checkBox, "method 'onCheckedChanged'");
    checkBox = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is forwarded; the button argument is dropped.
        target.onCheckedChanged(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvExit, "method 'onExitApp'");
    exitButton = view;
    // Debounced, so a fast double tap on Exit calls onExitApp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onCancel'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    DialogExitFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAdsContainerExit = null;

    ((CompoundButton) checkBox).setOnCheckedChangeListener(null);
    checkBox = null;
    exitButton.setOnClickListener(null);
    exitButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }

  private DialogExitFragment target;

  private View checkBox;

  private View exitButton;

  private View cancelButton;
}
