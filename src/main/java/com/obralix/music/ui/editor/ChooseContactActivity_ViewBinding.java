/*
 * Binds ChooseContactActivity's views and search handlers after BaseActivity_ViewBinding has bound
 * its own. unbind undoes both, clearing the subclass bindings first. findRequiredView and castView
 * fail at construction when a view is absent or of the wrong type. The search box's watcher, the
 * delete button and their views are kept so unbind can detach exactly what was attached.
 */
package com.obralix.music.ui.editor;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class ChooseContactActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ChooseContactActivity target;

  private View editTextView;
  private TextWatcher editTextWatcher;
  private View deleteButtonView;

  public ChooseContactActivity_ViewBinding(ChooseContactActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_filter, "field 'mEditText', method 'onTextChanged', and method 'afterTextChanged'");
    target.mEditText = Utils.castView(view, R.id.search_filter, "field 'mEditText'", AutoCompleteTextView.class);
    editTextView = view;
    // Both search handlers run inside the watcher's onTextChanged: first the delete button
    // visibility, then the requery, with the text cast to Editable for afterTextChanged.
    editTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTextChanged(text, start, before, count);
        target.afterTextChanged(Utils.castParam(text, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable text) {
      }
    };
    ((TextView) view).addTextChangedListener(editTextWatcher);
    target.mLayoutSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mLayoutSearch'", LinearLayout.class);
    // The delete button is both a field on the activity and the click target that calls onClick.
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mDeleteBtn' and method 'onClick'");
    target.mDeleteBtn = Utils.castView(view, R.id.btn_delete, "field 'mDeleteBtn'", ImageView.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_contact, "field 'mToolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ChooseContactActivity target = this.target;
    // A second unbind throws because target is cleared on the first. The activity's view fields
    // are set to null so the views are no longer reached through it after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mLayoutSearch = null;
    target.mDeleteBtn = null;
    target.mToolbar = null;
    target.mListView = null;

    ((TextView) editTextView).removeTextChangedListener(editTextWatcher);
    editTextWatcher = null;
    editTextView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;

    // The base binding is released last, the reverse of the constructor, which binds it first.
    super.unbind();
  }
}
