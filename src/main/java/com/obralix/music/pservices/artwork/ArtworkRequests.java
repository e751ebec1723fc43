/*
 * Builds Glide bitmap requests for a song's cover in two steps. ArtworkRequestBuilder collects the
 * RequestManager, the song and a forceReload flag, and its build() wraps them in an
 * ArtworkRequest. That object's build() turns them into a configured BitmapRequestBuilder.
 * buildRequest picks the image source and buildSignature the cache key.
 */
package com.obralix.music.pservices.artwork;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.obralix.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.util.AlbumArtUtils;
import com.obralix.music.ui.custom.glide.model.SongFileModel;

/**
 * Build Glide requests
 */
public class ArtworkRequests {

    /**
     * Results are never written to or read from Glide's disk cache.
     */
    public final static DiskCacheStrategy diskStrategy = DiskCacheStrategy.NONE;


    public static class ArtworkRequestBuilder {
        /**
         * Defaults to false, which loads from the MediaStore album art URI.
         */
        boolean forceReload;
        final RequestManager requestManager;
        final Song song;

        public static ArtworkRequestBuilder create(RequestManager requestManager, Song song) {
            return new ArtworkRequestBuilder(requestManager, song);
        }

        private ArtworkRequestBuilder(RequestManager requestManager, Song song) {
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

        public ArtworkRequest(ArtworkRequestBuilder builder) {
            this.builder = builder;
        }

        public BitmapRequestBuilder<?, Bitmap> build() {
            return
                    buildRequest(builder.requestManager, builder.song, builder.forceReload)
                            .asBitmap()
                            .diskCacheStrategy(diskStrategy)
                            .override(400, 400)
                            .error(R.drawable.app_icon)
                            .animate(android.R.anim.fade_in)
                            .signature(buildSignature(builder.song));
        }
    }

    public static DrawableTypeRequest buildRequest(RequestManager requestManager, Song song, boolean forceReload) {
        // true loads from the song's data path through SongFileModel; false uses the album art URI
        // for song.albumId.
        if (forceReload) {
            return requestManager.load(new SongFileModel(song.data));
        }

        return requestManager.load(AlbumArtUtils.getAlbumArtUri(song.albumId));
    }

    public static Key buildSignature(Song song) {

        // The key varies only with dateModified, with an empty MIME type and orientation 0, so a
        // changed file date gives a new cache entry.
        return new MediaStoreSignature("", song.dateModified, 0);
    }
}
