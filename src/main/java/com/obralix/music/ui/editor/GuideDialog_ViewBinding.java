/*
 * Binds GuideDialog's checkbox field and attaches debounced click listeners to its four click
 * targets: the checkbox, both close buttons and fake_view. The views are kept so unbind can detach
 * each listener. mCheckButton is the only field assigned on the dialog.
 */
package com.obralix.music.ui.editor;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class GuideDialog_ViewBinding implements Unbinder {
  private GuideDialog target;

  private View checkBoxView;
  private View cancelView;
  private View closeView;
  private View fakeClickView;

  public GuideDialog_ViewBinding(GuideDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.checkBox, "field 'mCheckButton' and method 'onCheck'");
    target.mCheckButton = Utils.castView(view, R.id.checkBox, "field 'mCheckButton'", CheckBox.class);
    checkBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCheck(clicked);
      }
    });
    // btn_close and btn_close_guide both call onCancel, so either one dismisses the dialog.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancel(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_guide, "method 'onCancel'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancel(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fake_view, "method 'onFakeView'");
    fakeClickView = view;
    // Binding fake_view's empty handler is the only thing that gives that view a click listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFakeView(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    GuideDialog target = this.target;
    // Calling unbind a second time throws because target is cleared on the first call. Afterwards
    // the views no longer hold listeners that refer to the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckButton = null;

    checkBoxView.setOnClickListener(null);
    checkBoxView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    fakeClickView.setOnClickListener(null);
    fakeClickView = null;
  }
}
