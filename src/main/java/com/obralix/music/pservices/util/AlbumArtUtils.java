package com.obralix.music.pservices.util;

import android.content.ContentUris;
import android.net.Uri;

public class AlbumArtUtils {

    // The media store's cover of an album.
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
