/*
 * Connects both action buttons of AfterSaveActionDialog to closeAndSendResult through debounced
 * click listeners. It keeps the two views so unbind can detach the listeners again.
 * findRequiredView fails at bind time if either id is absent from the layout.
 */
package com.obralix.music.ui.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class AfterSaveActionDialog_ViewBinding implements Unbinder {
  private AfterSaveActionDialog target;

  private View firstActionView;
  private View secondActionView;

  public AfterSaveActionDialog_ViewBinding(AfterSaveActionDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_choose_contact, "method 'closeAndSendResult'");
    firstActionView = view;
    // Each button passes the clicked view itself, so the dialog can read its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeAndSendResult(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_make_default, "method 'closeAndSendResult'");
    secondActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.closeAndSendResult(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is cleared on the first; clearing the listeners drops
    // their references back to the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    firstActionView.setOnClickListener(null);
    firstActionView = null;
    secondActionView.setOnClickListener(null);
    secondActionView = null;
  }
}
