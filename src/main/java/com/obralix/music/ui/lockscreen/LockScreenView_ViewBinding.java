/*
 * Binds the lock-screen layout to a LockScreenView. The constructor looks up each required child
 * of source by id and stores it in a field of the target. It also wires six views to the target's
 * handlers through debounced click listeners. unbind reverses this: it nulls the target's view
 * fields, detaches each listener and drops the saved views. Because it also clears target, a
 * second call throws IllegalStateException.
 */
package com.obralix.music.ui.lockscreen;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;

/**
 * Keeps the target and the six clickable views between construction and unbind; the views are held
 * only so unbind can remove their listeners.
 */
public class LockScreenView_ViewBinding implements Unbinder {
  /**
   * Each Utils.findRequiredView* call throws when the id is missing from source or the view has
   * the wrong type, so a layout without one of these ids fails here rather than later with a null
   * field.
   */
  public LockScreenView_ViewBinding(final LockScreenView target, View source) {
    this.target = target;

    View view;
    target.msgNoSong = Utils.findRequiredViewAsType(source, R.id.msgNoSong, "field 'msgNoSong'", TextView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
    target.tvSongTitle = Utils.findRequiredViewAsType(source, R.id.tvSongTitle, "field 'tvSongTitle'", TextView.class);
    target.tvSongArtist = Utils.findRequiredViewAsType(source, R.id.tvSongArtist, "field 'tvSongArtist'", TextView.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tvPosition, "field 'tvPosition'", TextView.class);
    target.pbPlayingSong = Utils.findRequiredViewAsType(source, R.id.pbPlayingSong, "field 'pbPlayingSong'", ProgressBar.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.rvListSong = Utils.findRequiredViewAsType(source, R.id.rvListSong, "field 'rvListSong'", RecyclerView.class);
    // ivShuffle is both a field and a click source: the view is found once, cast for the field,
    // and kept as shuffleView so its listener can be cleared.
    view = Utils.findRequiredView(source, R.id.ivShuffle, "field 'ivShuffle' and method 'onSetShuffleMode'");
    target.ivShuffle = Utils.castView(view, R.id.ivShuffle, "field 'ivShuffle'", AppCompatImageView.class);
    shuffleView = view;
    // A DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so a
    // quick double tap calls onSetShuffleMode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetShuffleMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPlay, "field 'ivPlay' and method 'onPlay'");
    target.ivPlay = Utils.castView(view, R.id.ivPlay, "field 'ivPlay'", AppCompatImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRepeat, "field 'ivRepeat' and method 'onSetRepeatMode'");
    target.ivRepeat = Utils.castView(view, R.id.ivRepeat, "field 'ivRepeat'", AppCompatImageView.class);
    repeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetRepeatMode();
      }
    });
    target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sbVolume, "field 'sbVolume'", SeekBar.class);
    // Clicks that reach the lock-screen frame itself go to onUnlockAndOpenApp.
    view = Utils.findRequiredView(source, R.id.frLockScreen, "field 'frLockScreen' and method 'onUnlockAndOpenApp'");
    target.frLockScreen = Utils.castView(view, R.id.frLockScreen, "field 'frLockScreen'", FrameLayout.class);
    lockScreenFrame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnlockAndOpenApp();
      }
    });
    target.llControlMusic = Utils.findRequiredViewAsType(source, R.id.llControlMusic, "field 'llControlMusic'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    // ivPrev and ivNext get no field on the target; they are looked up only to attach listeners,
    // which is why the description names just the method.
    view = Utils.findRequiredView(source, R.id.ivPrev, "method 'onPlayPrevSong'");
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPrevSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivNext, "method 'onPlayNextSong'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayNextSong();
      }
    });
  }

  @Override
  public void unbind() {
    LockScreenView target = this.target;
    // target doubles as the bound flag: it is read and cleared before anything else, so a repeated
    // unbind throws instead of dereferencing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgNoSong = null;
    target.ivCover = null;
    target.tvSongTitle = null;
    target.tvSongArtist = null;
    target.tvPosition = null;
    target.pbPlayingSong = null;
    target.tvDuration = null;
    target.rvListSong = null;
    target.ivShuffle = null;
    target.ivPlay = null;
    target.ivRepeat = null;
    target.sbVolume = null;
    target.frLockScreen = null;
    target.llControlMusic = null;
    target.progressBar = null;
    target.tvMessage = null;

    // Removing the listeners stops these views from calling into a target whose view fields are
    // now null.
    shuffleView.setOnClickListener(null);
    shuffleView = null;
    playView.setOnClickListener(null);
    playView = null;
    repeatView.setOnClickListener(null);
    repeatView = null;
    lockScreenFrame.setOnClickListener(null);
    lockScreenFrame = null;
    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }

  private LockScreenView target;

  private View shuffleView;

  private View playView;

  private View repeatView;

  private View lockScreenFrame;

  private View prevView;

  private View nextView;
}
