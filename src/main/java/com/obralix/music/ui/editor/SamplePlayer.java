/*
 * Plays part of an in-memory sample array: play opens a streaming AudioTrack and starts a feeder
 * thread that copies the frame range into it. Meanwhile the caller polls getCurrentFrame and
 * isFinished, and it must call stop to end playback and release the track. The volatile playing
 * flag tells the feeder to quit.
 */
package com.obralix.music.ui.editor;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a range of 16-bit PCM frames through an AudioTrack, fed from a background thread.
 */
public class SamplePlayer {

    private final short[] samples;
    private final int channels;
    private final int sampleRate;
    private AudioTrack track;
    private Thread feeder;
    private volatile boolean playing;
    private int startFrame;
    private int endFrame;

    public SamplePlayer(short[] samples, int channels, int sampleRate) {
        this.samples = samples;
        this.channels = channels;
        this.sampleRate = sampleRate;
    }

    public void play(int fromFrame, int toFrame) {
        // Releases any earlier track and feeder, so one player never runs two streams.
        stop();
        startFrame = fromFrame;
        endFrame = toFrame;
        int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // A quarter second, in whole frames (16-bit samples × channels): the track refuses part of a frame
        int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT),
                sampleRate / 4 * channels * 2);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track = audioTrack;
        audioTrack.play();
        playing = true;
        feeder = new Thread(() -> {
            byte[] buf = new byte[8192];
            // Positions count single samples, so the frame bounds are scaled by the channel count;
            // each chunk is at most 4096 samples (the 8192-byte buffer) or whatever is left.
            int end = endFrame * channels;
            for (int pos = startFrame * channels; playing && pos < end; ) {
                int n = Math.min(buf.length / 2, end - pos);
                SoundFile.toBytes(samples, pos, n, buf);
                // A negative return is an AudioTrack error, and feeding stops there.
                if (audioTrack.write(buf, 0, n * 2) < 0) break;
                pos += n;
            }
            // A stopped stream still plays what it holds, however little that is
            if (playing) audioTrack.stop();
        });
        feeder.start();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The frame being heard now. */
    public int getCurrentFrame() {
        // The head position counts the frames this track has played, so it is added to startFrame
        // and capped at endFrame.
        return track == null ? startFrame : Math.min(endFrame, startFrame + track.getPlaybackHeadPosition());
    }

    public boolean isFinished() {
        // isPlaying stays true after the audio ends until stop is called; this check is how
        // callers find the end.
        return getCurrentFrame() >= endFrame;
    }

    public void stop() {
        playing = false;
        if (track != null) {
            track.stop();
            track.flush();
            try {
                // The feeder sees playing as false and leaves its loop before the track is
                // released.
                feeder.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            track.release();
            track = null;
        }
    }
}
