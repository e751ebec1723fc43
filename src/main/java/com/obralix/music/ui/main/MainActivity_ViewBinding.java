/*
 * Binds MainActivity's view fields to views found under the given source and wires the progress
 * overlay's click to the activity's fakeClickProgress. The base binding's constructor runs first
 * and binds the base fields, then each id here is looked up with ButterKnife's required-view
 * helpers, which fail at once if an id is absent or the view has another type. unbind reverses
 * this: it clears the activity's fields, detaches the click listener, then hands off to the base
 * unbind.
 */
package com.obralix.music.ui.main;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;
import com.obralix.music.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.ui.custom.smarttablayout.SmartTabLayout;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    private MainActivity activity;
    /**
     * Kept so unbind can detach the click listener, since the activity's own field for this view
     * is nulled before that happens.
     */
    private View progressLoadingView;

    public MainActivity_ViewBinding(MainActivity activity, View source) {
        super(activity, source);

        this.activity = activity;

        activity.mainScreen = Utils.findRequiredView(source, R.id.main_content, "field 'mainScreen'");
        activity.pagerTab = Utils.findRequiredViewAsType(source, R.id.pager_tab, "field 'pagerTab'", SmartTabLayout.class);
        activity.pagerMain = Utils.findRequiredViewAsType(source, R.id.pager_main, "field 'pagerMain'", ViewPager.class);
        activity.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", RelativeLayout.class);
        activity.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
        activity.rlSplash = Utils.findRequiredViewAsType(source, R.id.rl_splash, "field 'rlSplash'", RelativeLayout.class);

        // Looked up as a plain View and cast in a second step because this id feeds both a field
        // and a click method, so the error text names both.
        View view = Utils.findRequiredView(source, R.id.progressView, "field 'mProgressLoading' and method 'fakeClickProgress'");
        activity.mProgressLoading = Utils.castView(view, R.id.progressView, "field 'mProgressLoading'", FrameLayout.class);
        progressLoadingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.fakeClickProgress();
            }
        });

        activity.fabCreatePlaylist = Utils.findRequiredViewAsType(source, R.id.fabCreatePlaylist, "field 'fabCreatePlaylist'", FloatingActionMenu.class);
        activity.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = activity;
        // A second unbind call ends here, because the first one set activity to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;

        target.mainScreen = null;
        target.pagerTab = null;
        target.pagerMain = null;
        target.llBannerBottom = null;
        target.frPlayerControls = null;
        target.rlSplash = null;
        target.mProgressLoading = null;
        target.fabCreatePlaylist = null;
        target.appBarLayout = null;

        progressLoadingView.setOnClickListener(null);
        progressLoadingView = null;

        super.unbind();
    }
}
