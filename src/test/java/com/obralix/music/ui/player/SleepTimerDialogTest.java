package com.obralix.music.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;

import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSeekBar;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {

    @Test
    public void releasedMinutesSetTheQuitAlarmAndSwitchingOffClearsIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SleepTimerDialog dialog = new SleepTimerDialog();
        dialog.setListener(new SleepTimerDialog.SleepTimerListener() {
            @Override
            public long getEndTime() {
                return PreferenceHelper.getSleepTimerEndTime(activity);
            }

            @Override
            public void setEndTime(long endTime) {
                PreferenceHelper.setSleepTimerEndTime(activity, endTime);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "Timer Dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        SwitchCompat onOff = dialog.getDialog().findViewById(R.id.btnSwitchStopTimmer);
        SeekBar bar = dialog.getDialog().findViewById(R.id.timerSeekBar);
        onOff.setChecked(true);
        SeekBar.OnSeekBarChangeListener drag = ((ShadowSeekBar) shadowOf(bar)).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(15);
        drag.onStopTrackingTouch(bar);

        long expected = SystemClock.elapsedRealtime() + 15 * 60 * 1000;
        assertEquals(expected, PreferenceHelper.getSleepTimerEndTime(activity), 1000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals("com.obralix.music.mp3.mp3player.quitservice", shadowOf(alarm.operation).getSavedIntent().getAction());

        onOff.setChecked(false);
        assertEquals(0, PreferenceHelper.getSleepTimerEndTime(activity));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
