/*
 * Binds the key dialog's text field and connects the OK and Cancel buttons to its handlers. unbind
 * clears the field and both listeners, and it may run only once.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class SmartShareDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value marks the bindings as cleared.
   */
  private SmartShareDialog target;

  private View okView;

  private View cancelView;

  public SmartShareDialog_ViewBinding(final SmartShareDialog target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the layout lacks the id or the view is not an EditText.
    target.tv_key_smart_share = Utils.findRequiredViewAsType(source, R.id.tv_key_smart_share, "field 'tv_key_smart_share'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onclickOk'");
    okView = view;
    // Debounced, so a quick double tap on OK cannot deliver the key twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclickOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
  }

  @Override
  public void unbind() {
    SmartShareDialog target = this.target;
    // A second unbind call fails here instead of clearing views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_key_smart_share = null;

    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
