/*
 * Asks for a file name and one of four sound types, then hands both to the caller through a
 * Message. obj carries the trimmed name and arg1 the spinner position, 0 to 3 in the order music,
 * alarm, notification, ringtone. The name field starts as the base name plus the selected type's
 * label and follows the spinner until the user edits it. selectedTypeIndex records which type the
 * current filled-in name was built from.
 */
package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import android.support.v4.content.ContextCompat;

import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.R;

import java.util.ArrayList;

public class FileSaveDialog extends Dialog {

  @BindView(R.id.ringtone_type)
  Spinner mTypeSpinner;
  @BindView(R.id.filename)
  EditText mFilename;
  @BindView(R.id.btn_clear)
  ImageButton btnClear;

  private Message resultMessage;
  private String baseName;
  private int selectedTypeIndex;
  private ArrayList<String> typeNames;

  @OnClick({R.id.save, R.id.btn_clear})
  public void onSave(View src) {
    // The save and clear buttons share this handler, and any id other than save clears the field.
    // A blank or all-space name shows a toast and leaves the dialog open.
    if (src.getId() == R.id.save) {
      String name = mFilename.getText().toString().trim();
      if (TextUtils.isEmpty(name)) {
        ToastUtils.showToast(getContext(), R.string.file_name_empty);
        return;
      }
      resultMessage.obj = name;
      resultMessage.arg1 = mTypeSpinner.getSelectedItemPosition();
      resultMessage.sendToTarget();
      dismiss();
    } else {
      mFilename.setText("");
    }
  }

  @OnTextChanged(R.id.filename)
  public void onTextChanged(CharSequence fileName, int start, int before, int count) {
    if (fileName.length() > 0) {
      btnClear.setVisibility(View.VISIBLE);
    } else {
      btnClear.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.cancel)
  public void onCancel(View src) {
    dismiss();
  }

  public FileSaveDialog(Context context, String baseName, Message resultMessage) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.dialog_file_save);
    // Views must be bound before the spinner is tinted and filled below.
    ButterKnife.bind(this);
    applyThemeBackground(context, findViewById(R.id.container));

    int color = ContextCompat.getColor(context, R.color.whiteColor);
    mTypeSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

    setTitle(context.getString(R.string.file_save_title));
    typeNames = new ArrayList<String>() {{
      add(context.getString(R.string.type_music));
      add(context.getString(R.string.type_alarm));
      add(context.getString(R.string.type_notification));
      add(context.getString(R.string.type_ringtone));
    }};
    this.baseName = baseName;
    ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(context,
        R.layout.item_ringtone_type, typeNames);
    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mTypeSpinner.setAdapter(typeAdapter);
    // Ringtone, index 3, is preselected and selectedTypeIndex is set to match, so
    // updateFilename(false) fills in, for a base name "Song", "Song" plus a space plus the
    // ringtone label.
    mTypeSpinner.setSelection(3);
    selectedTypeIndex = 3;
    updateFilename(false);

    this.resultMessage = resultMessage;
  }

  @OnItemSelected(R.id.ringtone_type)
  public void onItemSelected(AdapterView<?> adapterView, View src, int position, long id) {
    updateFilename(true);
  }

  /**
   * With onlyIfUnchanged, the name is rewritten only if it still equals the base name plus the
   * label at selectedTypeIndex. For base "Song" with ringtone selected, picking alarm turns "Song
   * <ringtone label>" into "Song <alarm label>" and sets selectedTypeIndex to 1. If the user has
   * typed another name, that name is kept and selectedTypeIndex stays as it was. The cursor is
   * placed at the end of the new text.
   */
  private void updateFilename(boolean onlyIfUnchanged) {
    if (onlyIfUnchanged) {
      Editable text = mFilename.getText();
      String currentName = baseName + " "
          + typeNames.get(selectedTypeIndex);
      if (!currentName.contentEquals(text)) {
        return;
      }
    }

    int position = mTypeSpinner.getSelectedItemPosition();
    String newType = typeNames.get(position);
    mFilename.setText(baseName + " " + newType);
    mFilename.setSelection(mFilename.getText().toString().length());
    selectedTypeIndex = mTypeSpinner.getSelectedItemPosition();
  }

  protected void applyThemeBackground(Context context, View container) {
    if (container != null) {
      ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
      container.setBackground(ToastUtils.createBackground(context, colors.startColor, colors.endColor));
    }
  }

}
