/*
 * Connects the settings fragment's layout views to its fields and routes taps, switch changes and
 * touches to its handler methods. The constructor first calls the parent binding, then looks up
 * each view by id in the source root, stores it on the fragment, and attaches a listener that
 * calls the matching fragment method. Every view that gets a listener is also kept in a private
 * field here, so unbind can later detach it. unbind reverses the constructor: it clears the
 * fragment's fields, removes every listener, and calls the parent's unbind last. It can run only
 * once per binding, and a second call throws.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Holds the bound fragment until unbind. A null value means the bindings have already been
   * cleared.
   */
  private SettingsFragment target;

  /**
   * This field and the other private View fields exist only so unbind can remove listeners. The
   * fragment's own fields are cleared separately.
   */
  private View llGetProVersionView;

  private View rlGiftView;

  private View swAlbumTypeView;

  private View swFadeVolumeView;

  private View swShakeHandView;

  private View swRememberPlayedPositionView;

  private View swLockScreenView;

  private View swHideSongView;

  private View llSettingFadeVolumeView;

  private View llSettingShakeChangeSongView;

  private View clickToChangeSongCloseView;

  private View playOnScreenView;

  private View scanMusicView;

  private View excludeSongsView;

  private View rememberNoteView;

  private View feedbackView;

  private View rateUsView;

  private View changeThemesView;

  private View changeLanguageView;

  private View shareAppView;

  private View hideTabsView;

  private View durationHideSongView;

  private View sleepTimerView;

  private View smartShareView;

  /**
   * The lint suppression covers the two touch listeners below, which handle touches without
   * calling performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    // The parent binding runs before any view in this class is looked up. Its unbind runs after
    // everything here has been cleared.
    super(target, source);

    this.target = target;

    // Reused as a temporary for each lookup, so the same reference can go to the fragment field,
    // the private field and the listener.
    View view;
    // findRequiredView throws IllegalStateException if the id is absent, and the description
    // string names the field and method so the error shows which binding failed. castView then
    // checks that the view is a LinearLayout.
    target.llGetProVersion = Utils.castView(view = Utils.findRequiredView(source, R.id.ll_get_pro_version, "field 'llGetProVersion' and method 'onGetProVersion'"), R.id.ll_get_pro_version, "field 'llGetProVersion'", LinearLayout.class);
    llGetProVersionView = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // released, so rapid taps do not open the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGetProVersion();
      }
    });
    target.rlGift = Utils.castView(view = Utils.findRequiredView(source, R.id.rl_gift, "field 'rlGift' and method 'onOpenGift'"), R.id.rl_gift, "field 'rlGift'", RelativeLayout.class);
    rlGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenGift();
      }
    });
    // These text views are only read or updated by the fragment and get no listener, so no private
    // reference is kept for unbind.
    target.tvSettingsVersion = Utils.findRequiredViewAsType(source, R.id.tv_settings_version, "field 'tvSettingsVersion'", TextView.class);
    target.tvSettingLanauge = Utils.findRequiredViewAsType(source, R.id.tv_setting_lanauge, "field 'tvSettingLanauge'", TextView.class);
    // The listener is attached through CompoundButton because SwitchCompat is one. It also fires
    // when the fragment calls setChecked and the state changes, not only when the user taps.
    target.swAlbumType = Utils.castView(view = Utils.findRequiredView(source, R.id.sw_change_album_view_type, "field 'swAlbumType' and method 'onCheckedChanged'"), R.id.sw_change_album_view_type, "field 'swAlbumType'", SwitchCompat.class);
    swAlbumTypeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged(button, isChecked);
      }
    });
    target.swFadeVolume = Utils.castView(view = Utils.findRequiredView(source, R.id.sw_fade_volume, "field 'swFadeVolume' and method 'onCheckedChangedFadeVolume'"), R.id.sw_fade_volume, "field 'swFadeVolume'", SwitchCompat.class);
    swFadeVolumeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangedFadeVolume(button, isChecked);
      }
    });
    target.swShakeHand = Utils.castView(view = Utils.findRequiredView(source, R.id.sw_shake_change_song_view, "field 'swShakeHand' and method 'onCheckedChangeShakeSong'"), R.id.sw_shake_change_song_view, "field 'swShakeHand'", SwitchCompat.class);
    swShakeHandView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChangeShakeSong(button, isChecked);
      }
    });
    target.swRememberPlayedPosition = Utils.castView(view = Utils.findRequiredView(source, R.id.sw_remember_location_played_view, "field 'swRememberPlayedPosition' and method 'onCheckedRememberLocation'"), R.id.sw_remember_location_played_view, "field 'swRememberPlayedPosition'", SwitchCompat.class);
    swRememberPlayedPositionView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedRememberLocation(button, isChecked);
      }
    });
    target.swLockScreen = Utils.castView(view = Utils.findRequiredView(source, R.id.sw_lock_screen, "field 'swLockScreen' and method 'onSwitchLockScreen'"), R.id.sw_lock_screen, "field 'swLockScreen'", SwitchCompat.class);
    swLockScreenView = view;
    // Whatever onSwitchLockScreen returns is passed back to Android. If it returns true, the touch
    // is consumed and the switch does not toggle itself, so the fragment decides the new state.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // castParam converts the touched view to SwitchCompat. If the type does not match, it
        // throws an error that names onTouch and the handler parameter.
        return target.onSwitchLockScreen(Utils.castParam(v, "onTouch", 0, "onSwitchLockScreen", 0, SwitchCompat.class), event);
      }
    });
    target.tv_hide_short_time = Utils.findRequiredViewAsType(source, R.id.tv_hide_short_time, "field 'tv_hide_short_time'", TextView.class);
    // Same touch pattern as the lock-screen switch. Here onSwitchHideSong decides whether the
    // hide-short-songs switch toggles.
    target.sw_hide_song = Utils.castView(view = Utils.findRequiredView(source, R.id.sw_hide_short_song_view, "field 'sw_hide_song' and method 'onSwitchHideSong'"), R.id.sw_hide_short_song_view, "field 'sw_hide_song'", SwitchCompat.class);
    swHideSongView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onSwitchHideSong(Utils.castParam(v, "onTouch", 0, "onSwitchHideSong", 0, SwitchCompat.class), event);
      }
    });
    // A field typed as a plain View needs no cast, so the result of findRequiredView is assigned
    // directly.
    view = Utils.findRequiredView(source, R.id.ll_setting_fade_volume, "field 'llSettingFadeVolume' and method 'onClickFadeVolume'");
    target.llSettingFadeVolume = view;
    llSettingFadeVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFadeVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_shake_change_song, "field 'llSettingShakeChangeSong' and method 'onClickShakeHand'");
    target.llSettingShakeChangeSong = view;
    llSettingShakeChangeSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShakeHand();
      }
    });
    // This binding is for a method only: nothing is stored on the fragment. OnClick receives the
    // clicked view, so it can tell which view was tapped.
    view = Utils.findRequiredView(source, R.id.fl_click_to_change_song_close, "method 'OnClick'");
    clickToChangeSongCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // From here to the end of the constructor, each settings row gets a debounced click that calls
    // one no-argument handler. Each row is kept only in its private field for unbind.
    view = Utils.findRequiredView(source, R.id.ll_setting_play_on_screen_lock, "method 'onClickPlayOnScreen'");
    playOnScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPlayOnScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_scan_music, "method 'onScanMusic'");
    scanMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanMusic();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_exclude_songs, "method 'onExcludeSongs'");
    excludeSongsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExcludeSongs();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_show_remember_note, "method 'onShowRememberNote'");
    rememberNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowRememberNote();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_feedback, "method 'onFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_rate_us, "method 'onRateUs'");
    rateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRateUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_change_themes, "method 'onChangeThemes'");
    changeThemesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeThemes();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_change_lanague, "method 'onChangeLanague'");
    changeLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeLanague();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_share_app, "method 'onShareApp'");
    shareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_hide_tabs, "method 'onHidenTabs'");
    hideTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHidenTabs();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_duration_setting, "method 'onDurationHideSong'");
    durationHideSongView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDurationHideSong();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sleep_timer, "method 'onSleepTimer'");
    sleepTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSleepTimer();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_setting_smart_share, "method 'onClickSmartShare'");
    smartShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSmartShare();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before any other work, so a second
    // unbind call hits the guard and throws.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields leaves it no references to views from a layout that is being
    // torn down.
    target.llGetProVersion = null;
    target.rlGift = null;
    target.tvSettingsVersion = null;
    target.tvSettingLanauge = null;
    target.swAlbumType = null;
    target.swFadeVolume = null;
    target.swShakeHand = null;
    target.swRememberPlayedPosition = null;
    target.swLockScreen = null;
    target.tv_hide_short_time = null;
    target.sw_hide_song = null;
    target.llSettingFadeVolume = null;
    target.llSettingShakeChangeSong = null;

    // Each listener is removed before its reference is dropped, so a view that outlives the
    // binding can no longer call into the fragment.
    llGetProVersionView.setOnClickListener(null);
    llGetProVersionView = null;
    rlGiftView.setOnClickListener(null);
    rlGiftView = null;
    ((CompoundButton) swAlbumTypeView).setOnCheckedChangeListener(null);
    swAlbumTypeView = null;
    ((CompoundButton) swFadeVolumeView).setOnCheckedChangeListener(null);
    swFadeVolumeView = null;
    ((CompoundButton) swShakeHandView).setOnCheckedChangeListener(null);
    swShakeHandView = null;
    ((CompoundButton) swRememberPlayedPositionView).setOnCheckedChangeListener(null);
    swRememberPlayedPositionView = null;
    // The two switches with touch listeners need setOnTouchListener(null); clearing their click
    // listener would leave the touch handler in place.
    swLockScreenView.setOnTouchListener(null);
    swLockScreenView = null;
    swHideSongView.setOnTouchListener(null);
    swHideSongView = null;
    llSettingFadeVolumeView.setOnClickListener(null);
    llSettingFadeVolumeView = null;
    llSettingShakeChangeSongView.setOnClickListener(null);
    llSettingShakeChangeSongView = null;
    clickToChangeSongCloseView.setOnClickListener(null);
    clickToChangeSongCloseView = null;
    playOnScreenView.setOnClickListener(null);
    playOnScreenView = null;
    scanMusicView.setOnClickListener(null);
    scanMusicView = null;
    excludeSongsView.setOnClickListener(null);
    excludeSongsView = null;
    rememberNoteView.setOnClickListener(null);
    rememberNoteView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    rateUsView.setOnClickListener(null);
    rateUsView = null;
    changeThemesView.setOnClickListener(null);
    changeThemesView = null;
    changeLanguageView.setOnClickListener(null);
    changeLanguageView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;
    hideTabsView.setOnClickListener(null);
    hideTabsView = null;
    durationHideSongView.setOnClickListener(null);
    durationHideSongView = null;
    sleepTimerView.setOnClickListener(null);
    sleepTimerView = null;
    smartShareView.setOnClickListener(null);
    smartShareView = null;

    // The parent unbind runs last, the reverse of the constructor, where the parent bound first.
    super.unbind();
  }
}
