package com.obralix.music.ui.base.views;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.obralix.music.ui.base.lifecycle.LifecycleEvent;

/**
 * A player view built in code by its activity, which hands it the activity's lifecycle through
 * BaseActivity.addLifecycleListener; ON_DESTROY tears it down.
 */
public abstract class BasePlayerView extends FrameLayout {

    public BasePlayerView(Context context) {
        super(context);
        initView();
    }

    public abstract void initView();

    public Activity getBaseActivity() {
        return (Activity) getContext();
    }

    public void onLifecycleEvent(LifecycleEvent event) {
        if (event == LifecycleEvent.ON_DESTROY) {
            onDestroyView();
        }
    }

    public void onDestroyView() {
    }
}
