/*
 * Lets the user pick a sleep delay of up to 120 minutes with a seek bar. Once a delay is set, it
 * schedules a wake-up alarm that sends a quit action to MusicService, while a one-second Handler
 * loop counts down on screen. The chosen end time is kept by the SleepTimerListener as an
 * elapsedRealtime value, so onStart reads it back through getRemainingTime and resumes the
 * countdown. Any change to the timer first clears the listener's end time, cancels the pending
 * alarm and stops the countdown; choosing a nonzero value then re-arms all three.
 */
package com.obralix.music.ui.player;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ToastUtils;

import java.util.Locale;

public class SleepTimerDialog extends DialogFragment {

    private Handler handler = new Handler();
    /**
     * Milliseconds left on the on-screen countdown; each tick subtracts 1000 and stopCountdown
     * resets it to 0.
     */
    long remainingMillis = 0;
    /**
     * True while countdownTask is scheduled; stopCountdown only removes callbacks and resets state
     * when this is set.
     */
    boolean timerRunning = false;

    /**
     * The instance is retained across configuration changes, so the listener and countdown fields
     * survive while the dialog view is rebuilt.
     */
    public SleepTimerDialog() {
        setRetainInstance(true);
    }

    private SeekBar timerSeekBar;
    private TextView timerText;

    /**
     * Each tick moves the seek bar to whole minutes left, e.g. 90000 ms ticks to 89000, and 89000
     * / 60000 gives 1.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainingMillis -= 1000;
            timerSeekBar.setProgress((int) (remainingMillis / (1000 * 60)));
            // This runs after setProgress because the seek bar's change callback rewrites the
            // status with a bare minute count; this line replaces it with the mm:ss form.
            setStatusText(formatTime(remainingMillis));
            // The loop only updates the display and stops rescheduling itself at zero; the quit
            // intent is delivered by the alarm set in updateAlarm.
            if (remainingMillis <= 0) {
                setStatusText(getString(R.string.label_turn_off));
                timerRunning = false;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The listener owns the end time, an elapsedRealtime timestamp in milliseconds where 0 means
     * no timer. Without a listener the dialog starts at zero and stores nothing.
     */
    public interface SleepTimerListener {
        long getEndTime();

        void setEndTime(long endTime);
    }

    private SleepTimerListener listener;

    public void setListener(SleepTimerListener sleepTimerListener) {
        listener = sleepTimerListener;
    }

    /**
     * Puts the value in bold between the "sleep in" and "minutes" labels and parses the result as
     * HTML; does nothing until the view exists.
     */
    private void setStatusText(String info) {
        if (timerText != null) {
            timerText.setText(Html.fromHtml(getString(R.string.label_sleep_in) + " <b>" + info + "</b> " + getString(R.string.label_minutes)));
            timerText.setSelected(true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sleep_timer, null);
        applyTheme(customView);
        timerSeekBar = customView.findViewById(R.id.timerSeekBar);
        timerSeekBar.getThumb().setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_color_senond), PorterDuff.Mode.SRC_IN);
        timerSeekBar.setMax(MAX_VALUE_IN_MINUTES);
        timerText = customView.findViewById(R.id.timerText);
        RelativeLayout llControlTimer = customView.findViewById(R.id.llControlTimer);

        SwitchCompat btnSwitchStopTimmer = customView.findViewById(R.id.btnSwitchStopTimmer);
        // On API 17 and lower, the switch gets 150 extra pixels of top margin.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewGroup.MarginLayoutParams switchParams = (ViewGroup.MarginLayoutParams) btnSwitchStopTimmer.getLayoutParams();
            switchParams.setMargins(switchParams.leftMargin, switchParams.topMargin + 150, switchParams.rightMargin, switchParams.bottomMargin);
            btnSwitchStopTimmer.requestLayout();
        }
        btnSwitchStopTimmer.getThumbDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_theme), PorterDuff.Mode.MULTIPLY);
        // Turning the switch on reveals the controls at progress 0. Turning it off clears the
        // stored end time, cancels the alarm, hides the controls and stops the countdown.
        btnSwitchStopTimmer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setStatusText(getString(R.string.label_turn_off));
            if (isChecked) {
                llControlTimer.setVisibility(View.VISIBLE);
                timerSeekBar.setProgress(0);
            } else {
                if (listener != null) listener.setEndTime(0);
                updateAlarm(false);
                llControlTimer.setVisibility(View.GONE);
                stopCountdown();
            }
        });

        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; the timer itself is armed on release.
                if (progress == 0) {//turn off
                    setStatusText(getString(R.string.label_turn_off));
                } else {
                    setStatusText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //optional temporarily disable timer
                if (listener != null) {
                    // Grabbing the thumb cancels any running timer, so a half-dragged value never
                    // leaves a stale alarm or countdown behind.
                    listener.setEndTime(0);
                }
                updateAlarm(false);
                stopCountdown();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, 0 leaves the timer off. Any other value stores the end time, arms
                // the alarm and starts counting, e.g. 15 becomes 15 * 60 * 1000 = 900000 ms.
                int minutes = seekBar.getProgress();
                if (minutes == 0) {
                    if (listener != null) {
                        listener.setEndTime(0);
                    }
                    updateAlarm(false);
                } else {//set time
                    if (listener != null) {
                        listener.setEndTime(computeEndTime(minutes));
                    }
                    updateAlarm(true);
                    startCountdown(minutes * 60 * 1000);
                }
                setStatusText(String.valueOf(minutes));
            }
        });
        return new MaterialDialog.Builder(getActivity())
                .customView(customView, false)
                .build();
    }

    /**
     * The first tick is posted at once, so the first update already shows millis minus one second.
     */
    private void startCountdown(long millis) {
        remainingMillis = millis;
        timerRunning = true;
        handler.post(countdownTask);
    }

    private void stopCountdown() {
        if (timerRunning) {
            handler.removeCallbacks(countdownTask);
            timerRunning = false;
            remainingMillis = 0;
        }
    }

    /**
     * Called from onStart once the view exists. It derives the time left from the listener, sets
     * the bar to whole minutes and resumes counting only when time remains.
     */
    private void restoreState() {
        long millisFuture = getRemainingTime();
        timerSeekBar.setProgress((int) millisFuture / (60 * 1000));
        setStatusText(formatTime(millisFuture));
        if (millisFuture > 0) {
            startCountdown(millisFuture);
        }
    }

    /**
     * Minutes are not capped at 59, e.g. 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, so
     * "02:05".
     */
    private String formatTime(long millis) {
        long minutes = millis / (60 * 1000);
        long seconds = (millis / 1000) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Returns 0 when there is no listener, no stored end time, or the end time has already passed.
     */
    private long getRemainingTime() {
        long endTime = listener == null ? 0 : listener.getEndTime();
        if (endTime <= 0) return 0;
        long millisFuture = endTime - android.os.SystemClock.elapsedRealtime();
        if (millisFuture <= 0) return 0;
        return millisFuture;
    }

    /**
     * Uses elapsedRealtime to match the ELAPSED_REALTIME_WAKEUP alarm, so wall-clock changes do
     * not shift the end time.
     */
    private long computeEndTime(int minutes) {
        return android.os.SystemClock.elapsedRealtime() + minutes * 60 * 1000;
    }

    @Override
    public void onStart() {
        super.onStart();
        restoreState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the display loop stops; the alarm and the stored end time stay, and onStart
        // restores the countdown from them.
        stopCountdown();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // With a retained instance, clearing the dismiss message keeps the dialog's teardown from
        // dismissing the fragment when the view is destroyed, e.g. on rotation.
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Always cancels the existing quit alarm first, looking it up with FLAG_NO_CREATE so none is
     * created just to cancel it. When enable is true, a fresh alarm is set for the seek bar's
     * current minutes from now.
     */
    private void updateAlarm(boolean enable) {
        PendingIntent pendingIntent = createPendingIntent(PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        if (enable) {
            //start new
            PendingIntent newPendingIntent = createPendingIntent(PendingIntent.FLAG_CANCEL_CURRENT);
            long endTime = android.os.SystemClock.elapsedRealtime() + timerSeekBar.getProgress() * 60 * 1000;
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, endTime, newPendingIntent);
        }
    }

    /**
     * Request code 0 and an identical intent on every call, so every call addresses the same
     * PendingIntent.
     */
    private PendingIntent createPendingIntent(int flags) {
        return PendingIntent.getService(getActivity(), 0, createQuitIntent(),
                flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent createQuitIntent() {
        return new Intent(getActivity(), MusicService.class).
                setAction("com.obralix.music.mp3.mp3player.quitservice");
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Upper bound of the seek bar, in minutes.
     */
    final static int MAX_VALUE_IN_MINUTES = 120;

    protected void applyTheme(View view) {
        if (view != null) {
            ThemeColors theme = ThemeManager.getInstance().getCurrentTheme();
            view.setBackground(ToastUtils.createBackground(getActivity(), theme.startColor, theme.endColor));
        }
    }

}
