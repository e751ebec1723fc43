/*
 * Writes a minimal PCM WAV file of silence and then tags it with jaudiotagger. The shorter wav
 * overload calls the full one with one second. The full one writes the raw header and samples
 * first, then reads the file back with AudioFileIO, sets title, album, artist, track and year, and
 * commits the tag into the same file.
 */
package com.obralix.music.data;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes tiny tagged audio files for the tests: one second (or more) of 8 kHz 8-bit mono silence (a WAV of 8 KB).
 */
public final class TestAudio {

    private TestAudio() {
    }

    public static File wav(File file, String title, String album, String artist, int track, int year) throws Exception {
        return wav(file, title, album, artist, track, year, 1);
    }

    /** The same, lasting the given seconds. */
    public static File wav(File file, String title, String album, String artist, int track, int year, int seconds)
            throws Exception {
        // Creates the folder so that FileOutputStream can create the file in a directory that does
        // not exist yet.
        file.getParentFile().mkdirs();
        // At 8000 one-byte samples a second, 3 seconds gives 24000 bytes of sample data.
        writeSilence(file, 8000 * seconds);
        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.TRACK, String.valueOf(track));
        tag.setField(FieldKey.YEAR, String.valueOf(year));
        audioFile.commit();
        return file;
    }

    private static void writeSilence(File file, int samples) throws IOException {
        // The 44-byte header comes before the samples; the RIFF size field holds 36 + samples, the
        // file length minus the 8 bytes of "RIFF" and the size field itself.
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        // The fmt chunk is 16 bytes: format 1 (PCM), 1 channel, 8000 Hz, a byte rate of 8000 (8000
        // × 1 channel × 1 byte), block align 1 and 8 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            // 8-bit PCM is unsigned, so 0x80, the midpoint, is silence.
            b.put((byte) 0x80);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }
}
