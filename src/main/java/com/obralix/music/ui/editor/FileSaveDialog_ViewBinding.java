/*
 * Connects FileSaveDialog's spinner, name field and three buttons to its handlers, and assigns the
 * three view fields the dialog uses. Each bound view is kept along with its listener so unbind can
 * remove what was attached. findRequiredView and castView fail at construction if a view is absent
 * or of the wrong type.
 */
package com.obralix.music.ui.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class FileSaveDialog_ViewBinding implements Unbinder {
  private FileSaveDialog target;

  private View typeSpinnerView;
  private View filenameView;
  private TextWatcher filenameWatcher;
  private View clearButtonView;
  private View saveButtonView;
  private View cancelButtonView;

  public FileSaveDialog_ViewBinding(FileSaveDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ringtone_type, "field 'mTypeSpinner' and method 'onItemSelected'");
    target.mTypeSpinner = Utils.castView(view, R.id.ringtone_type, "field 'mTypeSpinner'", Spinner.class);
    typeSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View selected, int position, long id) {
        target.onItemSelected(parent, selected, position, id);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.filename, "field 'mFilename' and method 'onTextChanged'");
    target.mFilename = Utils.castView(view, R.id.filename, "field 'mFilename'", EditText.class);
    filenameView = view;
    // Only onTextChanged is passed on, and it toggles the clear button; the other two callbacks
    // are left empty.
    filenameWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTextChanged(text, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable text) {
      }
    };
    ((TextView) view).addTextChangedListener(filenameWatcher);
    // The clear button is routed to onSave, which tells it apart from save by view id.
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btnClear' and method 'onSave'");
    target.btnClear = Utils.castView(view, R.id.btn_clear, "field 'btnClear'", ImageButton.class);
    clearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSave(clicked);
      }
    });
    // Save and cancel are only click targets, so no dialog field is assigned for them.
    view = Utils.findRequiredView(source, R.id.save, "method 'onSave'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSave(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancel(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FileSaveDialog target = this.target;
    // Unbinding twice throws because target is set to null the first time. The dialog's fields are
    // cleared before the listeners are detached from the kept views, after which the dialog's
    // handlers can no longer be reached through those views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTypeSpinner = null;
    target.mFilename = null;
    target.btnClear = null;

    ((AdapterView<?>) typeSpinnerView).setOnItemSelectedListener(null);
    typeSpinnerView = null;
    ((TextView) filenameView).removeTextChangedListener(filenameWatcher);
    filenameWatcher = null;
    filenameView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
