/*
 * Shows a guide in an untitled, themed dialog with a "don't show again" checkbox backed by
 * GuidePreferences and two close buttons. The checkbox shows the stored flag: it is read on
 * construction and read again after each toggle.
 */
package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.R;

public class GuideDialog extends Dialog {
  @BindView(R.id.checkBox)
  CheckBox mCheckButton;

  private Context context;

  public GuideDialog(Context context, boolean hideCheckBox) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.dialog_guide);
    ButterKnife.bind(this);
    // context must be set before applyThemeBackground runs, because that method reads the field
    // rather than a parameter.
    this.context = context;
    applyThemeBackground(findViewById(R.id.container));

    // Even when the checkbox is hidden, its checked state is still loaded from the stored flag.
    if (hideCheckBox){
      mCheckButton.setVisibility(View.GONE);
    }
    mCheckButton.setChecked(GuidePreferences.isDontShowAgain(this.context));
  }

  @OnClick(R.id.checkBox)
  public void onCheck(View src) {
    // The stored flag is flipped and the box is reset from storage, which overrides the check
    // state the click itself toggled.
    if (GuidePreferences.isDontShowAgain(context)){
      GuidePreferences.setDontShowAgain(context, false);
    } else {
      GuidePreferences.setDontShowAgain(context, true);
    }
    mCheckButton.setChecked(GuidePreferences.isDontShowAgain(context));
  }

  @OnClick({R.id.btn_close, R.id.btn_close_guide})
  public void onCancel(View src) {
    dismiss();
  }

  protected void applyThemeBackground(View container) {
    if (container != null) {
      ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
      container.setBackground(ToastUtils.createBackground(context, colors.startColor, colors.endColor));
    }
  }

  // Fake view
  @OnClick(R.id.fake_view)
  public void onFakeView(View src) {
  }
}
