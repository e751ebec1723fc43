/*
 * Lets the user set a widget's background opacity and corner rounding against a live preview.
 * onCreate reads the widget id from the launching intent, inflates the subclass's layout, forces
 * it into its "song shown" state, and paints a blurred theme-gradient background into
 * iv_background. The seek bar and the round-corner checkbox both change the one shared
 * overlayDrawable and redraw the preview through BlurUtils.blur. OK first makes sure MusicPlayer
 * is bound and runs the overridable onServiceBound hook. It then saves the settings through
 * AppWidgetManager2, returns RESULT_OK with the widget id, and finishes.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.obralix.music.R;
import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.util.BlurUtils;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ToastUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Subclasses supply the preview layout through getLayoutId and may override getBlurParams and
 * onServiceBound.
 */
public abstract class DialogBlurActivity extends AppCompatActivity {

    /**
     * These three fields are filled by ButterKnife.bind in onCreate through the generated binding
     * class.
     */
    @BindView(R.id.sbOverlay)
    SeekBar sbOverlay;
    @BindView(R.id.ckEnableRound)
    CheckBox ckEnableRound;
    @BindView(R.id.flPrevContainer)
    FrameLayout flPrevContainer;

    private ImageView previewView;

    protected Context context;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras, and that value is then what OK
     * saves and returns.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * One drawable is reused for every redraw, and its alpha and corner radius carry the current
     * settings into each blur.
     */
    private GradientDrawable overlayDrawable;

    /**
     * Holds a value from 0 to 1. onCreate resets it to 0.5 to match the seek bar's starting
     * position of 50.
     */
    private float opacity = 1;
    private boolean roundCorners = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialod_blur_preview);

        this.context = this;

        ButterKnife.bind(this);

        // Starts unchecked, because roundCorners begins false.
        ckEnableRound.setChecked(roundCorners);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        sbOverlay.setMax(100);
        sbOverlay.setProgress(50);
        opacity = 0.5f;

        flPrevContainer.removeAllViews();
        final View view = LayoutInflater.from(this).inflate(getLayoutId(), flPrevContainer, false);
        flPrevContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Transparent overlay that swallows clicks on the widget preview
        View touchView = new View(this);
        // Added after the preview, so it lies on top and takes the clicks, and its listener does
        // nothing.
        flPrevContainer.addView(touchView);
        touchView.setOnClickListener(DialogBlurActivity::onPreviewClick);
        View noSongTitle = view.findViewById(R.id.no_song_title);
        previewView = view.findViewById(R.id.iv_background);
        View infoContainer = view.findViewById(R.id.info_container);
        // Forces the preview into its "song shown" state whatever the layout's default is.
        noSongTitle.setVisibility(View.GONE);
        infoContainer.setVisibility(View.VISIBLE);

        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        overlayDrawable = ToastUtils.createBackground(context, colors.startColor, colors.endColor);

        if (roundCorners) {
            overlayDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getBlurParams()[2]));
        } else {
            overlayDrawable.setCornerRadius(0);
        }
        // At opacity 0.5 the alpha is round(127.5) = 128.
        overlayDrawable.setAlpha(Math.round(255 * opacity));

        // The blur size comes from the first two getBlurParams values, 200 by 50 dp by default.
        previewView.setImageBitmap(BlurUtils.blur(this, getBlurParams()[0], getBlurParams()[1], overlayDrawable));
        sbOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 30 gives opacity 0.3 and alpha round(76.5) = 77, and the preview is
                // blurred again on every change.
                opacity = (float) progress / 100;

                overlayDrawable.setAlpha(Math.round(255 * opacity));
                previewView.setImageBitmap(BlurUtils.blur(DialogBlurActivity.this, getBlurParams()[0], getBlurParams()[1], overlayDrawable));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Width and height of the preview and the corner radius, all in dp.
     */
    protected int[] getBlurParams() {
        return new int[]{200, 50, 4};
    }

    protected abstract int getLayoutId();

    @OnCheckedChanged(R.id.ckEnableRound)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        roundCorners = isChecked;
        if (roundCorners) {
            // The third getBlurParams value, 4 dp by default, is converted to pixels for the
            // radius.
            overlayDrawable.setCornerRadius(UtilsLib.convertDPtoPixel(context, getBlurParams()[2]));
        } else {
            overlayDrawable.setCornerRadius(0);
        }

        overlayDrawable.setAlpha(Math.round(255 * opacity));
        previewView.setImageBitmap(BlurUtils.blur(this, getBlurParams()[0], getBlurParams()[1], overlayDrawable));
    }

    @OnClick(R.id.btOk)
    public void onClickOk() {
        // Without a MusicPlayer instance, onServiceBound waits for the connection; otherwise it
        // runs at once. applyWidgetUpdate runs straight away in both cases, so the activity can
        // finish before onServiceConnected fires.
        if (MusicPlayer.instance == null) {
            // Bound through the application: the binding outlives this activity, which finishes below.
            MusicPlayer.bind(getApplicationContext(), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    onServiceBound();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            });
        } else {
            onServiceBound();
        }
        applyWidgetUpdate();
    }

    protected void onServiceBound() {

    }

    public void applyWidgetUpdate() {
        // Saves the chosen opacity and corner setting under this widget id.
        AppWidgetManager2.getInstance().updateBlur(this, new WidgetBlur(appWidgetId, opacity, roundCorners));
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        DebugLog.loge("opacity: " + opacity);
        // Under the AppWidgetManager configuration contract, RESULT_OK with EXTRA_APPWIDGET_ID
        // completes the widget's setup.
        Intent intent = new Intent();
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, intent);
        finish();
        System.gc();
    }

    private static void onPreviewClick(View view) {
    }

    @Override
    public void onBackPressed() {
    }
}
