// Skeleton: filled by the issue "Ringtone editor".
package com.obralix.music.ui.editor;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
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

import com.obralix.music.ui.base.BaseActivity;

public class RingtoneEditActivity extends BaseActivity {
    TextView mAudioName;
    TextView mInfo;
    TextView mTimerPreview;
    TextView mTimerCurrentPreview;
    EditText mStartText;
    EditText mEndText;
    MarkerView mStartMarker;
    MarkerView mEndMarker;
    Toolbar mToolbar;
    ImageButton mPlayButton;
    ImageButton mPlayPreview;
    ImageButton mSavePreview;
    WaveformView mWaveformView;
    ImageView mZoomInButton;
    ImageView mZoomOutButton;
    LinearLayout mTrim;
    LinearLayout mMiddle;
    LinearLayout mDuplicate;
    LinearLayout llScreenEdit;
    SeekBar mSeekbar;
    ScrollView svControl;
    RelativeLayout rlWaveArea;

    public void afterTextChanged1(Editable text) {
    }

    public void afterTextChanged2(Editable text) {
    }

    public void onClick(View view) {
    }

    public void startZoomIn(View view) {
    }

    public void startZoomOut(View view) {
    }

    public void onPlayPreview(View view) {
    }

    public void onTrim(View view) {
    }

    public void onMidle(View view) {
    }

    public void onDuplicate(View view) {
    }

    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
