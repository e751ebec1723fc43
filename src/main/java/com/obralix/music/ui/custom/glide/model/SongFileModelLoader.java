/*
 * Turns a SongFileModel into a stream of the picture stored in the audio file's tag: Glide asks
 * the loader for a fetcher, and the fetcher reads the tag when loadData runs and wraps the image
 * bytes in memory.
 */
package com.obralix.music.ui.custom.glide.model;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import org.jaudiotagger.audio.AudioFileIO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Reads the first picture of the file's tag; a file without one fails the load.
 */
public class SongFileModelLoader implements StreamModelLoader<SongFileModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(SongFileModel model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // The tag is parsed through jaudiotagger on every load; any exception thrown here
                // reaches Glide as a failed load.
                byte[] picture = AudioFileIO.read(new File(model.path)).getTag().getFirstArtwork().getBinaryData();
                return new ByteArrayInputStream(picture);
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                // Glide builds its cache keys from this id, so cached art is matched by path
                // alone.
                return model.path;
            }

            @Override
            public void cancel() {
            }
        };
    }

    /**
     * Holds no state: each build returns a new loader, so teardown has nothing to release.
     */
    public static class Factory implements ModelLoaderFactory<SongFileModel, InputStream> {
        @Override
        public ModelLoader<SongFileModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new SongFileModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
