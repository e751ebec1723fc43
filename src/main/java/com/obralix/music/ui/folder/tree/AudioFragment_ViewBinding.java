/*
 * Connects AudioFragment's annotated fields and handlers to views in its inflated layout. The
 * constructor looks up each required view, assigns it to its field, routes touches on the switch
 * to switchStatus, and routes debounced clicks on two views to fakeClick. unbind reverses all of
 * it: it nulls the fields, removes the listeners, then lets the base binding release its own part.
 */
package com.obralix.music.ui.folder.tree;

import android.annotation.SuppressLint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class AudioFragment_ViewBinding extends BaseFragment_ViewBinding {
    private AudioFragment target;

    /**
     * These views are kept only so unbind can detach the listeners set on them.
     */
    private View viewSwShowRoot;

    private View viewRootOnAccess;

    private View viewRootFolder;

    @SuppressLint("ClickableViewAccessibility")
    public AudioFragment_ViewBinding(final AudioFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.rvFolder = Utils.findRequiredViewAsType(source, R.id.rv_folder, "field 'rvFolder'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.sw_show_root, "field 'swShowRoot' and method 'switchStatus'");
        target.swShowRoot = Utils.castView(view, R.id.sw_show_root, "field 'swShowRoot'", SwitchCompat.class);
        viewSwShowRoot = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // The touched view is cast to SwitchCompat, and switchStatus's return value
                // decides whether the event is consumed.
                return target.switchStatus(Utils.castParam(p0, "onTouch", 0, "switchStatus", 0, SwitchCompat.class), p1);
            }
        });
        target.swipeRefreshFolders = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_folders, "field 'swipeRefreshFolders'", SwipeRefreshLayout.class);
        target.tvCurrentPath = Utils.findRequiredViewAsType(source, R.id.tv_current_path, "field 'tvCurrentPath'", TextView.class);
        target.ivSongNoSong = Utils.findRequiredViewAsType(source, R.id.iv_song_no_song, "field 'ivSongNoSong'", ImageView.class);
        target.tvSongNoSong = Utils.findRequiredViewAsType(source, R.id.tv_song_no_song, "field 'tvSongNoSong'", TextView.class);
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty_song, "field 'llAdsContainerEmptySong'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.root_on_access, "field 'rootOnAccess' and method 'fakeClick'");
        target.rootOnAccess = view;
        viewRootOnAccess = view;
        // The debouncing listener filters rapid repeated clicks before calling fakeClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick(p0);
            }
        });
        // root_folder has no field in the fragment; it is looked up only to attach the click
        // handler.
        view = Utils.findRequiredView(source, R.id.root_folder, "method 'fakeClick'");
        viewRootFolder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AudioFragment target = this.target;
        // A second unbind throws, because target is cleared on the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvFolder = null;
        target.swShowRoot = null;
        target.swipeRefreshFolders = null;
        target.tvCurrentPath = null;
        target.ivSongNoSong = null;
        target.tvSongNoSong = null;
        target.llAdsContainerEmptySong = null;
        target.rootOnAccess = null;

        viewSwShowRoot.setOnTouchListener(null);
        viewSwShowRoot = null;
        viewRootOnAccess.setOnClickListener(null);
        viewRootOnAccess = null;
        viewRootFolder.setOnClickListener(null);
        viewRootFolder = null;

        // The base binding is released last, after this class has cleared its own fields and
        // listeners.
        super.unbind();
    }
}
