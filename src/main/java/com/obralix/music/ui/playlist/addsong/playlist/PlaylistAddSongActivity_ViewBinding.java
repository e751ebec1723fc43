/*
 * Looks up the nine views of the add-songs screen by id inside the given root and stores them in
 * the activity's fields, after the base binding has done its own lookups. unbind nulls these nine
 * fields first and then lets the base binding clear its part. A second unbind call fails.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class PlaylistAddSongActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PlaylistAddSongActivity target;

    public PlaylistAddSongActivity_ViewBinding(PlaylistAddSongActivity target, View source) {
        super(target, source);
        this.target = target;

        // container is taken as a plain View with no type check. Every other lookup below must
        // match its field's declared class, or binding throws.
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.toolbar_song_to_pl, "field 'toolbarSongToPl'", Toolbar.class);
        target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.app_bar_song_to_pl, "field 'appBarSongToPl'", AppBarLayout.class);
        target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
        target.fabCreatePlaylist = Utils.findRequiredViewAsType(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
        target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.iv_song_to_pl_no_pl, "field 'ivSongToPlNoPl'", ImageView.class);
        target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.tv_song_to_pl_no_pl, "field 'tvSongToPlNoPl'", TextView.class);
        target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
        target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty_song, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PlaylistAddSongActivity target = this.target;
        // The target is dropped before any field is cleared, so this check trips on every later
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.toolbarSongToPl = null;
        target.appBarSongToPl = null;
        target.rvSongToPlData = null;
        target.fabCreatePlaylist = null;
        target.ivSongToPlNoPl = null;
        target.tvSongToPlNoPl = null;
        target.llBannerBottom = null;
        target.llAdsContainerEmptySong = null;

        // The base fields are cleared last, after this class's own.
        super.unbind();
    }
}
