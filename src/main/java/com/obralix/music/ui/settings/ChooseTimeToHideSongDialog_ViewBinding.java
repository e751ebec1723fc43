/*
 * Binds the hide-duration dialog's views into its fields and sends each tap to a dialog method.
 * The custom radio goes to onOptionOther and the text field to onClickEdit. The five presets share
 * onOptionChoose, and OK and Cancel share onClickFinish, so those handlers receive the tapped view
 * and branch on its id. The preset radios are looked up twice: once for their listeners and once
 * to build the list field. unbind() nulls the fields and detaches every listener, and a second
 * call throws.
 */
package com.obralix.music.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class ChooseTimeToHideSongDialog_ViewBinding implements Unbinder {
    /**
     * A null target marks these bindings as already cleared.
     */
    private ChooseTimeToHideSongDialog target;

    /**
     * One reference is kept per clickable view, because unbind() must detach each listener and the
     * presets have no field of their own.
     */
    private View viewRdOther;
    private View viewEtOther;
    private View viewRd3s;
    private View viewRd5s;
    private View viewRd10s;
    private View viewRd15s;
    private View viewRd30s;
    private View viewOk;
    private View viewCancel;

    public ChooseTimeToHideSongDialog_ViewBinding(ChooseTimeToHideSongDialog target, View source) {
        this.target = target;

        View view;
        target.radioGroupOption = Utils.findRequiredViewAsType(source, R.id.radioGroupOption, "field 'radioGroupOption'", RadioGroup.class);
        // rd_other is both stored in a field and given a listener, so one lookup serves both.
        view = Utils.findRequiredView(source, R.id.rd_other, "field 'rd_other' and method 'onOptionOther'");
        target.rd_other = Utils.castView(view, R.id.rd_other, "field 'rd_other'", RadioButton.class);
        viewRdOther = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionOther();
            }
        });
        view = Utils.findRequiredView(source, R.id.et_other, "field 'et_other' and method 'onClickEdit'");
        target.et_other = Utils.castView(view, R.id.et_other, "field 'et_other'", EditText.class);
        viewEtOther = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickEdit();
            }
        });
        // Each preset is bound here only for its listener; the list field is filled separately at
        // the end.
        view = Utils.findRequiredView(source, R.id.rd_3s, "method 'onOptionChoose'");
        viewRd3s = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tapped view is passed along so onOptionChoose can pick the duration by id.
                target.onOptionChoose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_5s, "method 'onOptionChoose'");
        viewRd5s = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionChoose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_10s, "method 'onOptionChoose'");
        viewRd10s = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionChoose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_15s, "method 'onOptionChoose'");
        viewRd15s = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionChoose(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rd_30s, "method 'onOptionChoose'");
        viewRd30s = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOptionChoose(v);
            }
        });
        // OK and Cancel both call onClickFinish, which tells them apart by id.
        view = Utils.findRequiredView(source, R.id.tv_OK, "method 'onClickFinish'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFinish(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_Cancel, "method 'onClickFinish'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickFinish(v);
            }
        });
        // The list order sets the indexes that selectOption checks: index 0 is 3 seconds and index
        // 4 is 30 seconds.
        target.listRadioButton = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.rd_3s, "field 'listRadioButton'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.rd_5s, "field 'listRadioButton'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.rd_10s, "field 'listRadioButton'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.rd_15s, "field 'listRadioButton'", RadioButton.class),
                Utils.findRequiredViewAsType(source, R.id.rd_30s, "field 'listRadioButton'", RadioButton.class));
    }

    @Override
    public void unbind() {
        ChooseTimeToHideSongDialog target = this.target;
        // Nulling the target before any other work makes a repeated unbind() fail fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.radioGroupOption = null;
        target.rd_other = null;
        target.et_other = null;
        target.listRadioButton = null;

        // Listeners are removed through the saved views, because the preset radios, OK and Cancel
        // have no dialog fields to reach them by.
        viewRdOther.setOnClickListener(null);
        viewRdOther = null;
        viewEtOther.setOnClickListener(null);
        viewEtOther = null;
        viewRd3s.setOnClickListener(null);
        viewRd3s = null;
        viewRd5s.setOnClickListener(null);
        viewRd5s = null;
        viewRd10s.setOnClickListener(null);
        viewRd10s = null;
        viewRd15s.setOnClickListener(null);
        viewRd15s = null;
        viewRd30s.setOnClickListener(null);
        viewRd30s = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;

    }
}
