/*
 * Shows a dialog with one text field and passes the entered key to a KeyReceiver callback.
 * onCreateDialog inflates the layout, binds the field and buttons, and wraps the layout in a
 * MaterialDialog. setReceiver must be called before the user taps OK.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.R;
import com.obralix.music.utils.ToastUtils;

public class SmartShareDialog extends DialogFragment {
    @BindView(R.id.tv_key_smart_share)
    EditText tv_key_smart_share;
    /**
     * A plain field that is not saved in arguments or instance state. An instance recreated by the
     * system has a null receiver until setReceiver is called again.
     */
    private KeyReceiver receiver;

    public void setReceiver(KeyReceiver receiver) {
        this.receiver = receiver;
    }

    public static SmartShareDialog newInstance() {
        return new SmartShareDialog();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated with no parent because the dialog hosts it.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.content_smart_share, null);
        // Binding must happen before the dialog is shown so the key field is set and the OK and
        // Cancel buttons are wired.
        ButterKnife.bind(this, view);
        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .build();
    }

    @OnClick(R.id.btn_ok)
    public void onclickOk() {
        // An empty key only shows a toast. A non-empty key with no receiver set does nothing, and
        // dismiss() runs only after the key has been delivered.
        String key = tv_key_smart_share.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            if (receiver != null) {
                receiver.onReceiver(key);
                dismiss();
            }
        } else {
            ToastUtils.showToast(getActivity(), "Please try to enter the key!!");
        }
    }

    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        dismiss();
    }

    /**
     * The callback receives only non-empty keys, because onclickOk checks the text before calling
     * it.
     */
    public interface KeyReceiver {
        void onReceiver(String key);
    }
}
