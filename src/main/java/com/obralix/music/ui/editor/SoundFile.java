/*
 * Loads an audio file into memory as interleaved 16-bit samples with a table of 10 ms peaks, and
 * writes sample arrays back out as WAV. create tries the direct RIFF parser first and falls back
 * to the platform extractor and codec only when that parser returns null. Both paths end in the
 * private constructor, which builds the peak table once. The editor then converts between
 * milliseconds and frames, cuts frame ranges with splice and hands the result to writeWav.
 */
package com.obralix.music.ui.editor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A song decoded into 16-bit PCM (interleaved channels) with a peak gain per 10 ms for the waveform.
 * WAV (integer PCM) is read directly; other formats go through the platform's MediaExtractor and MediaCodec.
 */
public class SoundFile {

    /**
     * Frame f, channel c is at index f * channels + c. Both readers trim the tail, so the length
     * is a whole number of frames.
     */
    private final short[] samples;
    private final int channels;
    private final int sampleRate;
    /**
     * Frames per peak entry: sampleRate / 100, so each entry spans 10 ms. It is at least 1, so the
     * division still works for rates under 100 Hz.
     */
    private final int framesPerGain;
    /**
     * Largest absolute sample of each block over all channels, from 0 to 32768; the last block may
     * be shorter than the others.
     */
    private final int[] gains;

    private SoundFile(short[] samples, int channels, int sampleRate) {
        this.samples = samples;
        this.channels = channels;
        this.sampleRate = sampleRate;
        // At 44100 Hz this gives 441 frames, so one second of audio yields 100 gain entries.
        framesPerGain = Math.max(1, sampleRate / 100);
        // Rounds up so that a trailing partial block still gets an entry: 1000 frames at 441
        // frames per block gives 3 entries.
        gains = new int[(getNumFrames() + framesPerGain - 1) / framesPerGain];
        for (int i = 0; i < samples.length; i++) {
            // Sample index to frame, then frame to block: in stereo, index 1000 is frame 500,
            // which is block 1 at 441 frames per block.
            int g = i / channels / framesPerGain;
            gains[g] = Math.max(gains[g], Math.abs(samples[i]));
        }
    }

    public static SoundFile create(String path) throws IOException {
        SoundFile sound = readWav(new File(path));
        // readWav returns null for anything that is not an integer PCM WAV it can parse; decode
        // then throws IOException if it cannot read the file either.
        if (sound == null) sound = decode(path);
        // An empty result would give an empty gain table and a zero duration, so it is rejected
        // here.
        if (sound.getNumFrames() == 0) throw new IOException("No audio in " + path);
        return sound;
    }

    public short[] getSamples() {
        return samples;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getNumFrames() {
        return samples.length / channels;
    }

    public int getDurationMs() {
        // Long arithmetic keeps frames * 1000 from overflowing int on long songs.
        return (int) (getNumFrames() * 1000L / sampleRate);
    }

    public int[] getGains() {
        return gains;
    }

    public double getMsPerGain() {
        return framesPerGain * 1000.0 / sampleRate;
    }

    public int msToFrame(int ms) {
        // Clamped to the range 0 to numFrames: 1500 ms at 44100 Hz gives frame 66150, and a
        // negative time gives 0.
        return (int) Math.min(getNumFrames(), Math.max(0, (long) ms * sampleRate / 1000));
    }

    public int frameToMs(int frame) {
        return (int) (frame * 1000L / sampleRate);
    }

    /** Joins the given [from, to) frame ranges into one sample array. */
    public short[] splice(int... ranges) {
        // Expects pairs of from and to frames within 0 to numFrames, with from <= to. For example,
        // splice(0, 100, 200, 300) returns 200 frames and drops frames 100 to 199.
        int total = 0;
        for (int i = 0; i < ranges.length; i += 2) total += ranges[i + 1] - ranges[i];
        short[] out = new short[total * channels];
        int pos = 0;
        for (int i = 0; i < ranges.length; i += 2) {
            int n = (ranges[i + 1] - ranges[i]) * channels;
            // Frame positions become sample positions by multiplying by channels, so stereo frame
            // 200 starts at sample 400.
            System.arraycopy(samples, ranges[i] * channels, out, pos, n);
            pos += n;
        }
        return out;
    }

    /** Writes samples as a 16-bit PCM WAV file. */
    public static void writeWav(File file, short[] pcm, int channels, int sampleRate) throws IOException {
        // The standard 44-byte little-endian header: the RIFF size is 36 plus the data bytes, the
        // byte rate is rate * channels * 2, the block align is channels * 2, and the sample width
        // is 16 bits.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length * 2).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length * 2);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(header.array());
            byte[] buf = new byte[8192];
            // Converts and writes 4096 samples (8192 bytes) at a time; an empty array writes only
            // the header.
            for (int i = 0; i < pcm.length; i += buf.length / 2) {
                int n = Math.min(buf.length / 2, pcm.length - i);
                toBytes(pcm, i, n, buf);
                out.write(buf, 0, n * 2);
            }
        }
    }

    /**
     * Low byte first, then the high byte, as WAV requires: 0x1234 becomes 0x34, 0x12.
     */
    static void toBytes(short[] pcm, int from, int n, byte[] out) {
        for (int i = 0; i < n; i++) {
            out[2 * i] = (byte) pcm[from + i];
            out[2 * i + 1] = (byte) (pcm[from + i] >> 8);
        }
    }

    /** Reads an integer PCM WAV; null when the file is no such WAV (then the platform decoder tries it). */
    private static SoundFile readWav(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id))) return null;
            in.readInt();
            in.readFully(id);
            if (!"WAVE".equals(new String(id))) return null;
            int format = 0, channels = 0, rate = 0, bytes = 0;
            while (true) {
                in.readFully(id);
                // RIFF fields are little-endian, but DataInputStream reads big-endian, so every
                // multi-byte field is byte-reversed.
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id);
                if (chunk.equals("fmt ")) {
                    format = Short.reverseBytes(in.readShort()) & 0xffff;
                    channels = Short.reverseBytes(in.readShort());
                    rate = Integer.reverseBytes(in.readInt());
                    // Skips the byte rate and the block align to reach bits per sample, which
                    // becomes bytes per sample (16 bits gives 2).
                    in.skipBytes(6);
                    bytes = Short.reverseBytes(in.readShort()) / 8;
                    // Skips any fmt extension beyond the 16 bytes read here, plus the pad byte
                    // that follows a chunk of odd size.
                    in.skipBytes(size - 16 + (size & 1));
                } else if (chunk.equals("data")) {
                    // Accepts only PCM (1) or the extensible tag (0xfffe), with 1 to 4 bytes per
                    // sample. Anything else returns null, which sends the file to the platform
                    // decoder.
                    if ((format != 1 && format != 0xfffe) || channels < 1 || rate < 1 || bytes < 1 || bytes > 4) return null;
                    // A size too large for a signed int reads as negative; the data is then read
                    // up to the end of the file.
                    if (size < 0) size = Integer.MAX_VALUE;
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    // Stops at the declared size or at the end of the stream, whichever comes
                    // first, so a truncated file yields the data that is present.
                    for (int n; size > 0 && (n = in.read(buf, 0, Math.min(buf.length, size))) > 0; size -= n) {
                        data.write(buf, 0, n);
                    }
                    byte[] raw = data.toByteArray();
                    // Trims to whole frames: 10 bytes of 16-bit stereo give 5 samples, cut down to
                    // 4.
                    short[] pcm = new short[raw.length / bytes / channels * channels];
                    for (int i = 0; i < pcm.length; i++) {
                        int p = i * bytes;
                        // 8-bit data is unsigned around 128, so 0x80 maps to 0 and 0xFF maps to
                        // 32512. Wider samples keep their two most significant bytes, which are
                        // the last two of each little-endian sample.
                        pcm[i] = bytes == 1 ? (short) (((raw[p] & 0xff) - 128) << 8)
                                : (short) ((raw[p + bytes - 1] << 8) | (raw[p + bytes - 2] & 0xff));
                    }
                    return new SoundFile(pcm, channels, rate);
                } else {
                    in.skipBytes(size + (size & 1));
                }
            }
        } catch (EOFException e) {
            // Reaching the end of the file before a data chunk means there is no usable WAV here.
            return null;
        }
    }

    /** Decodes the first audio track with the platform's extractor and codec. */
    private static SoundFile decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            // Stops at the first track whose MIME type starts with audio/ and selects only that
            // track.
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    format = f;
                    extractor.selectTrack(i);
                }
            }
            if (format == null) throw new IOException("No audio track in " + path);
            // Values from the container; an output-format change reported by the codec replaces
            // them.
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                // Once end of stream has been queued, no more input is requested and the loop only
                // drains output. Both waits time out after 10000 microseconds.
                int in = inputDone ? -1 : codec.dequeueInputBuffer(10000);
                if (in >= 0) {
                    int n = extractor.readSampleData(codec.getInputBuffer(in), 0);
                    // A negative read means the extractor has no more samples; an empty buffer
                    // flagged end of stream is queued so that the codec flushes.
                    inputDone = n < 0;
                    codec.queueInputBuffer(in, 0, Math.max(n, 0), inputDone ? 0 : extractor.getSampleTime(),
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    extractor.advance();
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer buf = codec.getOutputBuffer(out);
                    // Copies info.size bytes starting at info.offset, because the valid data need
                    // not begin at the start of the buffer.
                    byte[] chunk = new byte[info.size];
                    buf.position(info.offset);
                    buf.get(chunk);
                    pcm.write(chunk, 0, chunk.length);
                    codec.releaseOutputBuffer(out, false);
                    // The loop ends only when an output buffer carries the end-of-stream flag,
                    // after that buffer's data has been kept.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    rate = codec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            }
            // Two bytes per sample, trimmed to whole frames using the final channel count.
            short[] samples = new short[pcm.size() / 2 / channels * channels];
            ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
            return new SoundFile(samples, channels, rate);
        } catch (RuntimeException e) {
            // Codec and extractor failures arrive as runtime exceptions; wrapping them lets
            // callers handle a single IOException.
            throw new IOException(e);
        } finally {
            // Releases the codec and the extractor on success and on failure alike.
            if (codec != null) codec.release();
            extractor.release();
        }
    }
}
