// Stands in for the device's media decoder and service host in the host run: MediaPlayer gets
// each real file's length from its audio header (read with jaudiotagger), and binding
// MusicService reaches one running instance, as the system would start it.
package com.obralix.music.device;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obralix.music.pservices.MusicService;

import org.jaudiotagger.audio.AudioFileIO;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public final class PlaybackDevice {

    private PlaybackDevice() {
    }

    /** Call once per run (Robolectric resets MediaPlayer's static state between tests). */
    public static MusicService install(Application app) {
        // A file the decoder can't read (missing, not audio) gets no media info, so opening it fails.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
            try {
                double seconds = AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength();
                return new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 0);
            } catch (Exception e) {
                return null;
            }
        });
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        return service;
    }
}
