/*
 * Looks up each view of the ringtone editor screen in source, stores it in the matching activity
 * field, and wires its clicks, text changes or touches to the activity's handlers. The constructor
 * keeps its own reference to every view that got a listener, plus the two text watchers, because
 * unbind needs those same objects to detach them. unbind clears the activity fields, detaches each
 * listener and then lets the base binding clear its own fields. It can run only once, since it
 * nulls target and throws on a second call.
 */
package com.obralix.music.ui.editor;

import android.annotation.SuppressLint;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obralix.music.ui.base.BaseActivity_ViewBinding;
import com.obralix.music.R;

public class RingtoneEditActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity being bound; it is null after unbind, which is how a repeated unbind is detected.
   */
  private RingtoneEditActivity target;

  /**
   * The views kept below exist only so unbind can remove the listeners set on them; views bound
   * without a listener are not kept.
   */
  private View endTextView;

  /**
   * Held because removeTextChangedListener needs the same watcher instance that was added.
   */
  private TextWatcher endTextWatcher;

  private View playButtonView;

  private View startTextView;

  private TextWatcher startTextWatcher;

  private View zoomInView;

  private View zoomOutView;

  private View playPreviewView;

  private View savePreviewView;

  private View trimView;

  private View middleView;

  private View duplicateView;

  private View seekbarView;

  private View ffwdButton;

  private View rewButton;

  private View endUpperButton;

  private View startUpperButton;

  private View startLowerButton;

  private View endLowerButton;

  /**
   * Silences lint's accessibility check for the touch listener set on the seek bar below.
   */
  @SuppressLint("ClickableViewAccessibility")
  public RingtoneEditActivity_ViewBinding(RingtoneEditActivity target, View source) {
    // The base binding runs first, so its fields are set before this class binds its own.
    super(target, source);

    this.target = target;

    // Reused for each view that needs both a field and a listener: the same found view is cast
    // into the field and then given the listener.
    View view;
    target.mAudioName = Utils.findRequiredViewAsType(source, R.id.audio_name, "field 'mAudioName'", TextView.class);
    // The description names both the field and the method, and Butter Knife reports it if the id
    // cannot be found in source.
    view = Utils.findRequiredView(source, R.id.endtext, "field 'mEndText' and method 'afterEndTextChanged'");
    target.mEndText = Utils.castView(view, R.id.endtext, "field 'mEndText'", EditText.class);
    endTextView = view;
    endTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // The handler is called from onTextChanged, while afterTextChanged stays empty; castParam
        // turns the CharSequence into the Editable the handler takes, and its arguments name both
        // methods for the error if the cast fails.
        target.afterEndTextChanged(Utils.castParam(sequence, "onTextChanged", 0, "afterEndTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        
      }

      @Override
      public void afterTextChanged(Editable editable) {
        
      }
    };
    ((TextView) view).addTextChangedListener(endTextWatcher);
    // Markers, toolbar and info text are bound as fields only, with no listener set here.
    target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_edit, "field 'mToolbar'", Toolbar.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.play, "field 'mPlayButton' and method 'onClick'");
    target.mPlayButton = Utils.castView(view, R.id.play, "field 'mPlayButton'", ImageButton.class);
    playButtonView = view;
    // Play shares onClick with save and with the six buttons bound at the end. The clicked view
    // passed in is therefore the only thing that tells them apart. The debouncing listener drops
    // further clicks until the main thread has run once more.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.starttext, "field 'mStartText' and method 'afterStartTextChanged'");
    target.mStartText = Utils.castView(view, R.id.starttext, "field 'mStartText'", EditText.class);
    startTextView = view;
    startTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // This mirrors the end field, but the start field calls afterStartTextChanged.
        target.afterStartTextChanged(Utils.castParam(sequence, "onTextChanged", 0, "afterStartTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        
      }

      @Override
      public void afterTextChanged(Editable editable) {
        
      }
    };
    ((TextView) view).addTextChangedListener(startTextWatcher);
    target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
    target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
    view = Utils.findRequiredView(source, R.id.zoom_in, "field 'mZoomInButton' and method 'startZoomIn'");
    target.mZoomInButton = Utils.castView(view, R.id.zoom_in, "field 'mZoomInButton'", ImageView.class);
    zoomInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Zoom in and zoom out get their own handlers rather than the shared onClick.
        target.startZoomIn(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_out, "field 'mZoomOutButton' and method 'startZoomOut'");
    target.mZoomOutButton = Utils.castView(view, R.id.zoom_out, "field 'mZoomOutButton'", ImageView.class);
    zoomOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startZoomOut(clickedView);
      }
    });
    // Preview play has its own handler, while the two timer text views below are fields only.
    view = Utils.findRequiredView(source, R.id.play_preview, "field 'mPlayPreview' and method 'onPlayPreview'");
    target.mPlayPreview = Utils.castView(view, R.id.play_preview, "field 'mPlayPreview'", ImageButton.class);
    playPreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPlayPreview(clickedView);
      }
    });
    // Save uses the shared onClick, so the handler can only tell it from play by the clicked view.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mSavePreview' and method 'onClick'");
    target.mSavePreview = Utils.castView(view, R.id.btn_save, "field 'mSavePreview'", ImageButton.class);
    savePreviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTimerPreview = Utils.findRequiredViewAsType(source, R.id.timer_preview, "field 'mTimerPreview'", TextView.class);
    target.mTimerCurrentPreview = Utils.findRequiredViewAsType(source, R.id.timer_preview_current, "field 'mTimerCurrentPreview'", TextView.class);
    // Trim, middle and duplicate are LinearLayouts bound as clickable rows, each sent to its own
    // handler: onTrim, onMidle and onDuplicate.
    view = Utils.findRequiredView(source, R.id.btn_trim, "field 'mTrim' and method 'onTrim'");
    target.mTrim = Utils.castView(view, R.id.btn_trim, "field 'mTrim'", LinearLayout.class);
    trimView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTrim(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_middle, "field 'mMiddle' and method 'onMidle'");
    target.mMiddle = Utils.castView(view, R.id.btn_middle, "field 'mMiddle'", LinearLayout.class);
    middleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMidle(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_duplicate, "field 'mDuplicate' and method 'onDuplicate'");
    target.mDuplicate = Utils.castView(view, R.id.btn_duplicate, "field 'mDuplicate'", LinearLayout.class);
    duplicateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDuplicate(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.seekbar, "field 'mSeekbar' and method 'onTouch'");
    target.mSeekbar = Utils.castView(view, R.id.seekbar, "field 'mSeekbar'", SeekBar.class);
    seekbarView = view;
    // The seek bar gets a touch listener instead of a click one, with no debouncing. When
    // target.onTouch returns true, Android skips the seek bar's own touch handling for that event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onTouch(touchedView, event);
      }
    });
    // The layout containers are bound as fields only.
    target.llScreenEdit = Utils.findRequiredViewAsType(source, R.id.ll_screen_edit, "field 'llScreenEdit'", LinearLayout.class);
    target.svControl = Utils.findRequiredViewAsType(source, R.id.sv_control, "field 'svControl'", ScrollView.class);
    target.rlWaveArea = Utils.findRequiredViewAsType(source, R.id.rl_wave_area, "field 'rlWaveArea'", RelativeLayout.class);
    // These six buttons have no field in the activity; each view is kept here only so unbind can
    // clear its click listener.
    view = Utils.findRequiredView(source, R.id.ffwd, "method 'onClick'");
    ffwdButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rew, "method 'onClick'");
    rewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_upper, "method 'onClick'");
    endUpperButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_upper, "method 'onClick'");
    startUpperButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_lower, "method 'onClick'");
    startLowerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_lower, "method 'onClick'");
    endLowerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local before nulling the field lets this method keep clearing it, while
    // any later call sees null.
    RingtoneEditActivity target = this.target;
    // A second unbind fails here before it reaches the listener views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every activity field stops the activity from holding views after unbind; any later
    // use of them meets null.
    target.mAudioName = null;
    target.mEndText = null;
    target.mEndMarker = null;
    target.mToolbar = null;
    target.mInfo = null;
    target.mPlayButton = null;
    target.mStartText = null;
    target.mStartMarker = null;
    target.mWaveformView = null;
    target.mZoomInButton = null;
    target.mZoomOutButton = null;
    target.mPlayPreview = null;
    target.mSavePreview = null;
    target.mTimerPreview = null;
    target.mTimerCurrentPreview = null;
    target.mTrim = null;
    target.mMiddle = null;
    target.mDuplicate = null;
    target.mSeekbar = null;
    target.llScreenEdit = null;
    target.svControl = null;
    target.rlWaveArea = null;

    ((TextView) endTextView).removeTextChangedListener(endTextWatcher);
    // The watcher was removed from its text view first, so dropping both references leaves no path
    // from a text change back to the activity.
    endTextWatcher = null;
    endTextView = null;
    // The anonymous listeners refer to the activity, so each one is detached from its view before
    // the view reference is dropped.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    ((TextView) startTextView).removeTextChangedListener(startTextWatcher);
    startTextWatcher = null;
    startTextView = null;
    zoomInView.setOnClickListener(null);
    zoomInView = null;
    zoomOutView.setOnClickListener(null);
    zoomOutView = null;
    playPreviewView.setOnClickListener(null);
    playPreviewView = null;
    savePreviewView.setOnClickListener(null);
    savePreviewView = null;
    trimView.setOnClickListener(null);
    trimView = null;
    middleView.setOnClickListener(null);
    middleView = null;
    duplicateView.setOnClickListener(null);
    duplicateView = null;
    // The seek bar had a touch listener rather than a click one, so that listener is the one
    // cleared.
    seekbarView.setOnTouchListener(null);
    seekbarView = null;
    ffwdButton.setOnClickListener(null);
    ffwdButton = null;
    rewButton.setOnClickListener(null);
    rewButton = null;
    endUpperButton.setOnClickListener(null);
    endUpperButton = null;
    startUpperButton.setOnClickListener(null);
    startUpperButton = null;
    startLowerButton.setOnClickListener(null);
    startLowerButton = null;
    endLowerButton.setOnClickListener(null);
    endLowerButton = null;

    // The base binding clears its own fields last, the reverse of the constructor's order.
    super.unbind();
  }
}
