/*
 * Plugs song-file cover art into Glide: at setup Glide calls registerComponents, which maps
 * SongFileModel requests for InputStream data to loaders built by SongFileModelLoader.Factory, and
 * the default options stay unchanged.
 */
package com.obralix.music.ui.custom.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.obralix.music.ui.custom.glide.model.SongFileModel;
import com.obralix.music.ui.custom.glide.model.SongFileModelLoader;

import java.io.InputStream;

/**
 * Named in the manifest's meta-data; lets Glide load a SongFileModel.
 */
public class SongArtGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Without this registration Glide has no loader for SongFileModel.
        glide.register(SongFileModel.class, InputStream.class, new SongFileModelLoader.Factory());
    }
}
