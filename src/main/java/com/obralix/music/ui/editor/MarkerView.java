/*
 * Turns touch, focus, draw and D-pad key events on a focusable image into calls on one
 * MarkerListener. Each call passes the marker itself, so a single listener can serve several
 * markers. Touch positions are sent as raw screen x. A held left or right key reports a step that
 * grows with the number of key-down events since the last key-up.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * MarkerView is an ImageView used to display the waveform's start and end
 * markers.
 */
public class MarkerView extends ImageView {

    /**
     * Receives every callback; the focus, draw and key handlers skip their calls while it is null.
     */
    private MarkerListener listener;
    /**
     * Number of onKeyDown calls since the last onKeyUp, including the auto-repeats of a held key.
     */
    private int keyRepeatCount;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the marker take focus so that D-pad keys are sent to it.
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                listener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.markerTouchEnd(this);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.markerTouchMove(this, event.getRawX());
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the following move and up
        // events coming to this view; other actions are consumed with no callback.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null)
            listener.markerFocus(this);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null)
            listener.markerDraw();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyRepeatCount++;
        // The step grows the longer the key is held down
        int repeat = (int)Math.sqrt(keyRepeatCount / 2 + 1);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.markerLeft(this, repeat);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.markerRight(this, repeat);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.markerEnter(this);
                return true;
            }
        }
        // The count still grows for other keys and with no listener set, and those keys fall
        // through to ImageView.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyRepeatCount = 0;
        if (listener != null)
            listener.markerKeyUp();
        return super.onKeyUp(keyCode, event);
    }

    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float x);
        void markerTouchEnd(MarkerView marker);
        void markerTouchMove(MarkerView marker, float x);
        void markerFocus(MarkerView marker);
        void markerEnter(MarkerView marker);
        void markerDraw();
        void markerKeyUp();
        void markerLeft(MarkerView marker, int velocity);
        void markerRight(MarkerView marker, int velocity);
    }
}
