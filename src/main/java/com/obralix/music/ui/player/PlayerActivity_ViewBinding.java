/*
 * Connects PlayerActivity to its layout: each bound field is looked up by id in the source view
 * with a type check, and four buttons get DebouncingOnClickListener callbacks into the activity's
 * click methods. The clicked views are kept in fields so unbind can remove their listeners. unbind
 * nulls the activity's view fields, clears those listeners, and then lets BaseActivity_ViewBinding
 * do its own clearing.
 */
package com.obralix.music.ui.player;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.obralix.music.R;
import com.obralix.music.ui.base.BaseActivity_ViewBinding;

public class PlayerActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses null as the already-cleared flag.
   */
  private PlayerActivity target;

  private View viewPlayerMore;

  private View viewPlayerBack;

  private View viewPlayerTimer;

  private View viewPlayerBackground;

  public PlayerActivity_ViewBinding(final PlayerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ivPlayerBackground = Utils.findRequiredViewAsType(source, R.id.iv_player_background, "field 'ivPlayerBackground'", AppCompatImageView.class);
    target.pagerPlayer = Utils.findRequiredViewAsType(source, R.id.pager_player, "field 'pagerPlayer'", ViewPager.class);
    target.frPlayerControls = Utils.findRequiredViewAsType(source, R.id.fr_player_controls, "field 'frPlayerControls'", FrameLayout.class);
    // One lookup serves both the ibPlayerMore field and its onShowMoreOptions click handler.
    view = Utils.findRequiredView(source, R.id.ib_player_more, "field 'ibPlayerMore' and method 'onShowMoreOptions'");
    target.ibPlayerMore = Utils.castView(view, R.id.ib_player_more, "field 'ibPlayerMore'", ImageButton.class);
    viewPlayerMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowMoreOptions();
      }
    });
    target.llBannerBottom = Utils.findRequiredViewAsType(source, R.id.ll_banner_bottom, "field 'llBannerBottom'", LinearLayout.class);
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.viewPagerIndicator, "field 'viewPagerIndicator'", ViewPagerIndicator.class);
    view = Utils.findRequiredView(source, R.id.ib_player_back, "method 'onBack'");
    viewPlayerBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_player_timer, "method 'onSetTimer'");
    viewPlayerTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetTimer();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_player_background, "method 'onSetBackground'");
    viewPlayerBackground = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetBackground();
      }
    });
  }

  @Override
  public void unbind() {
    PlayerActivity target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPlayerBackground = null;
    target.pagerPlayer = null;
    target.frPlayerControls = null;
    target.ibPlayerMore = null;
    target.llBannerBottom = null;
    target.viewPagerIndicator = null;

    // Listeners are removed before dropping the references, so stale clicks cannot reach the
    // released activity.
    viewPlayerMore.setOnClickListener(null);
    viewPlayerMore = null;
    viewPlayerBack.setOnClickListener(null);
    viewPlayerBack = null;
    viewPlayerTimer.setOnClickListener(null);
    viewPlayerTimer = null;
    viewPlayerBackground.setOnClickListener(null);
    viewPlayerBackground = null;

    super.unbind();
  }
}
