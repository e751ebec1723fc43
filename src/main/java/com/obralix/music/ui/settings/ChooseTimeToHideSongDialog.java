/*
 * Shows a dialog for choosing how long a song stays hidden: one of five preset durations, or a
 * custom number of seconds. onCreateDialog binds the views, reads the stored duration in
 * milliseconds and checks the matching option. The option handlers update hideDurationMillis and
 * keep the custom choice and the presets mutually exclusive by hand. On OK, a custom value is
 * validated and converted to milliseconds, then saved to preferences, and the listener receives
 * the OK view tagged with the value. Cancel saves nothing.
 */
package com.obralix.music.ui.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.utils.ToastUtils;
import com.utility.UtilsLib;

import java.util.List;

public class ChooseTimeToHideSongDialog extends DialogFragment {

    @BindView(R.id.radioGroupOption) RadioGroup radioGroupOption;
    @BindView(R.id.et_other) EditText et_other;
    @BindView(R.id.rd_other) RadioButton rd_other;
    /**
     * The list order matches the indexes that selectOption uses: 3, 5, 10, 15 and 30 seconds.
     */
    @BindViews(value = {R.id.rd_3s, R.id.rd_5s, R.id.rd_10s, R.id.rd_15s, R.id.rd_30s}) List<RadioButton> listRadioButton;

    /**
     * Receives the OK or Cancel view. Only on OK does its tag carry the saved Long in
     * milliseconds.
     */
    private OnClickListener onFinishListener;
    /**
     * Holds milliseconds. It starts from preferences, is changed by preset taps, and is
     * overwritten on OK when the custom option is checked.
     */
    private long hideDurationMillis = 0L;

    public void setOnFinishListener(OnClickListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.layout_choose_time_to_hide_song_dialog, null);
        // Binding must come before selectOption and the listener setup, which both use the bound
        // views.
        ButterKnife.bind(this, view);
        hideDurationMillis = PreferenceHelper.getHideSongDuration(getActivity());

        selectOption(hideDurationMillis);
        et_other.setOnEditorActionListener(this::onEditorAction);

        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .build();
    }

    /**
     * Any of these five IME actions hides the keyboard. Returning false lets the field's default
     * action handling run as well.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND) {

            //hide keyboard
            UtilsLib.showOrHideKeyboard(getActivity(), false);
        }
        return false;
    }

    @OnClick({R.id.rd_3s, R.id.rd_5s, R.id.rd_10s, R.id.rd_15s, R.id.rd_30s})
    public void onOptionChoose(View view) {
        // Choosing a preset unchecks the custom option and clears its text, so a stale custom
        // value cannot be saved on OK.
        if (rd_other.isChecked())
            rd_other.setChecked(false);
        et_other.setText("");
        UtilsLib.showOrHideKeyboard(getActivity(), false);
        // Each preset id sets its duration; for example, rd_15s gives 15000 ms.
        switch (view.getId()) {
            case R.id.rd_3s:
                hideDurationMillis = 3000L;
                break;
            case R.id.rd_5s:
                hideDurationMillis = 5000L;
                break;
            case R.id.rd_10s:
                hideDurationMillis = 10000L;
                break;
            case R.id.rd_15s:
                hideDurationMillis = 15000L;
                break;
            case R.id.rd_30s:
                hideDurationMillis = 30000L;
                break;
        }
    }

    @OnClick(R.id.rd_other)
    public void onOptionOther() {
        // The group is cleared so no preset stays checked. hideDurationMillis keeps its previous
        // value until OK reads the text.
        rd_other.setChecked(true);
        radioGroupOption.clearCheck();
    }

    @OnClick(R.id.et_other)
    public void onClickEdit() {
        // Tapping the text field also selects the custom option, the same way onOptionOther does.
        rd_other.setChecked(true);
        radioGroupOption.clearCheck();
    }


    @OnClick({R.id.tv_OK, R.id.tv_Cancel})
    public void onClickFinish(View view) {
        switch (view.getId()) {
            case R.id.tv_OK:
                // When the custom option is checked with empty input or a value of 0 or less, a
                // toast is shown and the dialog stays open.
                if (rd_other.isChecked()
                        && (TextUtils.isEmpty(et_other.getText().toString())
                        || Long.parseLong(et_other.getText().toString()) <= 0)) {
                    ToastUtils.showToast(getActivity(), R.string.err_time_input);
                    return;
                }

                // The entered seconds are converted to milliseconds; for example, "20" becomes
                // 20000.
                if (rd_other.isChecked() && !TextUtils.isEmpty(et_other.getText().toString()))
                    hideDurationMillis =
                            Long.parseLong(et_other.getText().toString()) * 1000;

                // The value is saved before the listener runs, so the listener can read the new
                // preference.
                PreferenceHelper.setHideSongDuration(getActivity(), hideDurationMillis);
                if (onFinishListener != null) {
                    view.setTag(hideDurationMillis);
                    onFinishListener.onClick(view);
                }
                dismiss();
                break;

            case R.id.tv_Cancel:
                // Cancel saves nothing. It only notifies the listener and calls dismiss().
                if (onFinishListener != null) onFinishListener.onClick(view);
                dismiss();
                break;
        }
    }

    private void selectOption(long hideDuration) {
        // A stored 0 clears the text and checks the first preset, but hideDurationMillis stays 0.
        if (hideDuration == 0L) {
            et_other.setText("");
            listRadioButton.get(0).setChecked(true);
        } else if (hideDuration == 3000L) {
            listRadioButton.get(0).setChecked(true);
        } else if (hideDuration == 5000L) {
            listRadioButton.get(1).setChecked(true);
        } else if (hideDuration == 10000L) {
            listRadioButton.get(2).setChecked(true);
        } else if (hideDuration == 15000L) {
            listRadioButton.get(3).setChecked(true);
        } else if (hideDuration == 30000L) {
            listRadioButton.get(4).setChecked(true);
        } else {
            // A non-preset value is shown in whole seconds: 45000 becomes "45" and 2500 becomes
            // "2". The cursor is then placed at the end.
            String other = String.valueOf(hideDuration / 1000);
            rd_other.setChecked(true);
            et_other.setText(other);
            et_other.setSelection(other.length());
        }
    }
}
