/*
 * Assigns SongToPlaylistActivity's annotated view fields from views looked up by id in the given
 * source, and routes the create-playlist button's clicks to target.onCreatePlaylist through a
 * debouncing listener. unbind reverses this: it nulls each field, removes that click listener and
 * then lets the base binding clear its own fields. Calling unbind a second time throws
 * IllegalStateException.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class SongToPlaylistActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Cleared on unbind; a null value marks the binding as already released.
   */
  private SongToPlaylistActivity target;

  /**
   * Kept so that unbind can remove the click listener it installed.
   */
  private View clickableView;

  public SongToPlaylistActivity_ViewBinding(SongToPlaylistActivity target, View source) {
    // The superclass first binds the fields declared for BaseActivity.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing or the view has a
    // different type.
    target.toolbarSongToPl = Utils.findRequiredViewAsType(source, R.id.toolbar_song_to_pl, "field 'toolbarSongToPl'", Toolbar.class);
    target.appBarSongToPl = Utils.findRequiredViewAsType(source, R.id.app_bar_song_to_pl, "field 'appBarSongToPl'", AppBarLayout.class);
    target.rvSongToPlData = Utils.findRequiredViewAsType(source, R.id.rv_song_to_pl_data, "field 'rvSongToPlData'", RecyclerView.class);
    // Looked up once as a plain View so it can serve both the field and the click listener; the
    // error message names both.
    View view = Utils.findRequiredView(source, R.id.fab_create_playlist, "field 'fabCreatePlaylist' and method 'onCreatePlaylist'");
    target.fabCreatePlaylist = Utils.castView(view, R.id.fab_create_playlist, "field 'fabCreatePlaylist'", FloatingActionButton.class);
    clickableView = view;
    // The debouncing listener drops rapid repeated clicks, on top of the isShowing guard in
    // onCreatePlaylist.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreatePlaylist();
      }
    });
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.llAdsContainerEmptySong = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty_song, "field 'llAdsContainerEmptySong'", LinearLayout.class);
    target.ivSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.iv_song_to_pl_no_pl, "field 'ivSongToPlNoPl'", ImageView.class);
    target.tvSongToPlNoPl = Utils.findRequiredViewAsType(source, R.id.tv_song_to_pl_no_pl, "field 'tvSongToPlNoPl'", TextView.class);
  }

  @Override
  public void unbind() {
    SongToPlaylistActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarSongToPl = null;
    target.appBarSongToPl = null;
    target.rvSongToPlData = null;
    target.fabCreatePlaylist = null;
    target.llBannerBottom = null;
    target.container = null;
    target.llAdsContainerEmptySong = null;
    target.ivSongToPlNoPl = null;
    target.tvSongToPlNoPl = null;

    // Removing the listener stops the button from keeping a reference to the activity.
    clickableView.setOnClickListener(null);
    clickableView = null;

    // Base fields are cleared last, the reverse of the order used in the constructor.
    super.unbind();
  }
}
