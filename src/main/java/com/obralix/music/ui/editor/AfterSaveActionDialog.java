/*
 * Shows an untitled dialog over a transparent window with a themed gradient background and two
 * action buttons. A click on either button writes that button's view id into the caller's Message,
 * sends it and closes the dialog. The caller owns the Message and reads arg1 to tell the two
 * choices apart.
 */
package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.R;

public class AfterSaveActionDialog extends Dialog {

  private Message resultMessage;

  /**
   * arg1 holds the clicked view's id, so the receiver compares it with btn_choose_contact or
   * btn_make_default; the message is sent before the dialog is dismissed.
   */
  @OnClick({R.id.btn_choose_contact, R.id.btn_make_default})
  public void closeAndSendResult(View src) {
    resultMessage.arg1 = src.getId();
    resultMessage.sendToTarget();
    dismiss();
  }

  public AfterSaveActionDialog(Context context, Message resultMessage) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.dialog_after_save);
    ButterKnife.bind(this);
    applyThemeBackground(context, findViewById(R.id.container));

    setTitle(R.string.after_save_title);
    this.resultMessage = resultMessage;
  }

  protected void applyThemeBackground (Context context, View container) {
    if (container != null) {
      ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
      container.setBackground(ToastUtils.createBackground(context, colors.startColor, colors.endColor));
    }
  }
}
