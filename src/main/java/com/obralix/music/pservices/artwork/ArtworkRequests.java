package com.obralix.music.pservices.artwork;

import android.graphics.Bitmap;

import com.bumptech.glide.a_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.h.c;
import com.bumptech.glide.j;
import com.bumptech.glide.load.b.b_2;
import com.bumptech.glide.load.c_2;
import com.obralix.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.util.AlbumArtUtils;
import com.obralix.music.ui.custom.glide.model.SongFileModel;

/**
 * Build Glide requests
 */
public class ArtworkRequests {

    /**
     * Shared by every request built here, so changing it changes all artwork loads at once.
     */
    public final static b_2 diskStrategy = b_2.NONE;


    public static class ArtworkRequestBuilder {
        /**
         * Defaults to false, so unless setForceReload(true) is called the artwork comes from the
         * album art URI rather than the song file.
         */
        boolean forceReload;
        final j requestManager;
        final Song song;

        public static ArtworkRequestBuilder create(j requestManager, Song song) {
            return new ArtworkRequestBuilder(requestManager, song);
        }

        private ArtworkRequestBuilder(j requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public ArtworkRequest build() {
            return new ArtworkRequest(this);
        }

        public ArtworkRequestBuilder setForceReload(boolean forceReload) {
            this.forceReload = forceReload;
            return this;
        }
    }

    public static class ArtworkRequest {
        private final ArtworkRequestBuilder builder;

        /**
         * Keeps the builder itself, not a snapshot. Its fields are read only in build(), so
         * builder changes made after this still take effect.
         */
        public ArtworkRequest(ArtworkRequestBuilder builder) {
            this.builder = builder;
        }

        public a_2<?, Bitmap> build() {
            return
                    buildRequest(builder.requestManager, builder.song, builder.forceReload)
                            .l()
                            .a(diskStrategy)
                            .a(400, 400)
                            .c(R.drawable.app_icon)
                            .a(android.R.anim.fade_in)
                            .a(buildSignature(builder.song));
        }
    }

    /**
     * With forceReload the model is the song's file path in song.data; otherwise it is the album
     * art URI for song.albumId.
     */
    public static d_2 buildRequest(j requestManager, Song song, boolean forceReload) {
        if (forceReload) {
            return requestManager.a(new SongFileModel(song.data));
        }

        return requestManager.a(AlbumArtUtils.getAlbumArtUri(song.albumId));
    }

    /**
     * Depends only on song.dateModified, since the other two arguments are constant.
     */
    public static c_2 buildSignature(Song song) {

        return new c("", song.dateModified, 0);
    }
}
