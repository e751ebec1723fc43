/*
 * Connects DialogBlurActivity's annotated fields and handlers to the views of its inflated layout.
 * The constructor looks up the seek bar, checkbox and preview container, and it throws if any is
 * missing or of the wrong type. It routes checkbox changes to onCheckedChanged and debounced OK
 * clicks to onClickOk. unbind reverses all of this and may be called only once.
 */
package com.obralix.music.pservices.appwidgets;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

public class DialogBlurActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a non-null value means the bindings are still in place.
     */
    private DialogBlurActivity target;

    /**
     * The listener-bearing views are kept so that unbind can detach their listeners.
     */
    private View ckEnableRoundView;
    private View btOkView;

    public DialogBlurActivity_ViewBinding(final DialogBlurActivity target, View source) {
        this.target = target;

        View view;
        // The description string is used only in the exception message when the view is missing.
        target.sbOverlay = Utils.findRequiredViewAsType(source, R.id.sbOverlay, "field 'sbOverlay'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.ckEnableRound, "field 'ckEnableRound' and method 'onCheckedChanged'");
        target.ckEnableRound = Utils.castView(view, R.id.ckEnableRound, "field 'ckEnableRound'", CheckBox.class);
        ckEnableRoundView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckedChanged(p0, p1);
            }
        });
        target.flPrevContainer = Utils.findRequiredViewAsType(source, R.id.flPrevContainer, "field 'flPrevContainer'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.btOk, "method 'onClickOk'");
        btOkView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap does
        // not run onClickOk twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOk();
            }
        });
    }

    @Override
    public void unbind() {
        DialogBlurActivity target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sbOverlay = null;
        target.ckEnableRound = null;
        target.flPrevContainer = null;

        ((CompoundButton) ckEnableRoundView).setOnCheckedChangeListener(null);
        ckEnableRoundView = null;
        btOkView.setOnClickListener(null);
        btOkView = null;
    }
}
