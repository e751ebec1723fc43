/*
 * Renders a SoundFile's peak table as one vertical line per pixel column and turns touches into
 * scrolling and taps. The position is a pixel offset into a virtual strip as long as the song's
 * duration times pixelsPerMs. That scale depends on the view width and the zoom level, so every
 * ms/pixel conversion goes through pixelsPerMs. setSoundFile must come before the conversion and
 * zoom methods. setOffset clamps the offset and notifies the listener on every scroll.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a song's waveform, the selection between the start and end markers and the playback cursor.
 * Zoom 0 fits the whole song into the view; each zoom-in doubles the scale. Dragging scrolls, a fling keeps
 * scrolling, a tap reports the time under the finger.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformScrolled();

        void waveformTapped(int ms);
    }

    /**
     * Zooming in stops once the doubled scale would exceed one pixel per millisecond.
     */
    private static final double MAX_PIXELS_PER_MS = 1.0;

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint cursorPaint = new Paint();
    private final GestureDetector gestures;
    private WaveformListener listener;
    private SoundFile soundFile;
    /**
     * At least 1, so that a silent song does not divide by zero in onDraw.
     */
    private int maxGain;
    private int zoomLevel;
    /**
     * Scroll position in pixels from the song start, kept between 0 and maxPos - width.
     */
    private int offset;
    private int startMs;
    private int endMs;
    private int playbackMs = -1;
    /**
     * Fling speed in pixels per second, in the direction of the offset; flingStep stops once it is
     * below 30.
     */
    private float flingVelocity;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.WHITE);
        unselectedPaint.setColor(Color.argb(110, 255, 255, 255));
        cursorPaint.setColor(Color.YELLOW);
        cursorPaint.setStrokeWidth(2);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Zeroing the speed cancels a running fling at its next frame.
                flingVelocity = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is positive when the finger moves left, which moves the view later into the
                // song.
                setOffset(offset + (int) dx);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Negated so that a leftward fling (negative vx) scrolls forward, as onScroll
                // does.
                flingVelocity = -vx;
                postOnAnimation(WaveformView.this::flingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // e.getX() is relative to the view, so the offset is added to get a position in
                // the song.
                if (listener != null) listener.waveformTapped(pixelsToMs(offset + e.getX()));
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        maxGain = 1;
        for (int gain : soundFile.getGains()) maxGain = Math.max(maxGain, gain);
        zoomLevel = 0;
        offset = 0;
        invalidate();
    }

    private double pixelsPerMs() {
        // Before layout the width is 0, so 1000 px is assumed to keep the scale nonzero.
        int width = getWidth() > 0 ? getWidth() : 1000;
        // Width 1000 and a 200000 ms song give 0.005 px/ms at zoom 0 and 0.02 px/ms at zoom 2.
        return width * (double) (1 << zoomLevel) / Math.max(1, soundFile.getDurationMs());
    }

    public int msToPixels(int ms) {
        return (int) Math.round(ms * pixelsPerMs());
    }

    public int pixelsToMs(double px) {
        return (int) Math.round(px / pixelsPerMs());
    }

    public int maxPos() {
        return msToPixels(soundFile.getDurationMs());
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        // When the song fits inside the view, the upper bound is negative and the offset becomes
        // 0.
        this.offset = Math.max(0, Math.min(offset, maxPos() - getWidth()));
        invalidate();
        if (listener != null) listener.waveformScrolled();
    }

    public boolean canZoomIn() {
        return soundFile != null && pixelsPerMs() * 2 <= MAX_PIXELS_PER_MS;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoomLevel > 0;
    }

    public void zoomIn() {
        zoom(1);
    }

    public void zoomOut() {
        zoom(-1);
    }

    // Keeps the time at the middle of the view in place
    private void zoom(int step) {
        // The centre time is read at the old scale, then placed at the centre again at the new
        // scale; setOffset clamps the result near the ends.
        int centerMs = pixelsToMs(offset + getWidth() / 2.0);
        zoomLevel += step;
        setOffset(msToPixels(centerMs) - getWidth() / 2);
    }

    public void setSelection(int startMs, int endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
        invalidate();
    }

    /** The playback cursor in ms, or -1 for none. */
    public void setPlayback(int ms) {
        playbackMs = ms;
        invalidate();
    }

    private void flingStep() {
        // Each animation frame moves velocity / 60 pixels and then keeps 92% of the speed.
        if (Math.abs(flingVelocity) < 30) return;
        setOffset(offset + (int) (flingVelocity / 60));
        flingVelocity *= 0.92f;
        postOnAnimation(this::flingStep);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clamps the offset again for the new width.
        if (soundFile != null) setOffset(offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return soundFile != null && gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) return;
        int[] gains = soundFile.getGains();
        double msPerGain = soundFile.getMsPerGain();
        int middle = getHeight() / 2;
        for (int x = 0; x < getWidth(); x++) {
            int ms = pixelsToMs(offset + x);
            // A column covers the entries from its own start time to the next column's start, but
            // always at least one entry, so zoomed-in columns still draw.
            int from = (int) (ms / msPerGain);
            int to = Math.min(gains.length, Math.max(from + 1, (int) (pixelsToMs(offset + x + 1) / msPerGain)));
            if (from >= gains.length) break;
            int gain = 0;
            for (int i = from; i < to; i++) gain = Math.max(gain, gains[i]);
            // Scaled so that the loudest peak leaves 2 px free: with middle 100 and gain equal to
            // maxGain, half is 99. Silence still draws a 2 px line.
            float half = 1 + (float) gain * (middle - 2) / maxGain;
            // A column is highlighted when its start time lies in [startMs, endMs).
            canvas.drawLine(x, middle - half, x, middle + half, ms >= startMs && ms < endMs ? selectedPaint : unselectedPaint);
        }
        if (playbackMs >= 0) {
            // Relative to the visible area; a cursor outside the view is drawn off the canvas.
            int x = msToPixels(playbackMs) - offset;
            canvas.drawLine(x, 0, x, getHeight(), cursorPaint);
        }
    }
}
