/*
 * Groups a flat list of songs into artist and album summaries, each wrapped in an Observable that
 * does its work only when subscribed. The build methods walk the songs once: a song either raises
 * the track count of an existing entry found by exact name through the addTrack helpers, or
 * appends a new entry. A new album also raises its artist's album count through addAlbumToArtist,
 * so the artist step must come first for that artist to exist. The finished list is emitted once
 * and then completed, and a null or empty song list gives an empty list.
 */
package com.obralix.music.actions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.ContentUris;
import android.net.Uri;

import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Song;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process Songs and Generates Albums and Artists
 */

public class LibraryGrouper {

    /**
     * Each subscription runs buildArtists again on the subscribing thread, so the caller's
     * scheduler decides where the grouping runs.
     */
    public static Observable<List<Artist>> getArtists(final List<Song> songs) {
        return Observable.create((ObservableOnSubscribe<List<Artist>>) emitter -> buildArtists(songs, emitter));
    }

    private static void buildArtists(List<Song> songs, ObservableEmitter<List<Artist>> emitter) {
        final List<Artist> artists = new ArrayList<>();
        final List<Album> albums = new ArrayList<>();
        // Null and empty input still emit one empty list before completing, so subscribers get a
        // value rather than a bare completion.
        if (songs == null || songs.isEmpty()) {
            emitter.onNext(artists);
            emitter.onComplete();
            return;
        }
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Iterator<Song> itr = songs.iterator();
        while (itr.hasNext()) {
            Song songDetail = itr.next();
            try {
                // Worked case with songs A/X, A/Y and B/X. The first adds artist A and album X and
                // raises A's album count. The second raises A's track count, adds album Y and
                // raises A's album count again. The third adds artist B, but it finds album X by
                // name, so only X's track count rises and B gains no album.
                if (!addTrackToArtist(String.valueOf(songDetail.artistName), artists, songDetail)) {
                    Uri albumArtUris = ContentUris.withAppendedId(sArtworkUri, songDetail.albumId);
                    // The artwork Uri is the album-art content path with this song's album id
                    // appended, so an artist takes the art of its first song's album.
                    artists.add(new Artist(String.valueOf(songDetail.artistName), 1, 0, albumArtUris));
                }

                if (!addTrackToAlbum(String.valueOf(songDetail.albumName), albums, songDetail)) {
                    Uri albumArtUris = ContentUris.withAppendedId(sArtworkUri, songDetail.albumId);
                    albums.add(new Album(songDetail.albumId, String.valueOf(songDetail.albumName), songDetail.getArtistName(), 1, albumArtUris));
                    // Looks up the artist that was added or updated just above, passing the raw
                    // artistName field rather than its String.valueOf form.
                    addAlbumToArtist(songDetail.artistName, artists);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

        emitter.onNext(artists);
        emitter.onComplete();
    }

    public static Observable<List<Album>> getAlbums(final List<Song> songs) {
        return Observable.create((ObservableOnSubscribe<List<Album>>) emitter -> buildAlbums(songs, emitter));
    }

    private static void buildAlbums(List<Song> songs, ObservableEmitter<List<Album>> emitter) {
        final List<Album> albums = new ArrayList<>();
        if (songs == null || songs.isEmpty()) {
            emitter.onNext(albums);
            emitter.onComplete();
            return;
        }
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Iterator<Song> itr = songs.iterator();
        while (itr.hasNext()) {
            Song songDetail = itr.next();
            try {
                if (!addTrackToAlbum(String.valueOf(songDetail.albumName), albums, songDetail)) {
                    Uri albumArtUris = ContentUris.withAppendedId(sArtworkUri, songDetail.albumId);
                    albums.add(new Album(songDetail.albumId, String.valueOf(songDetail.albumName), String.valueOf(songDetail.artistName), 1, albumArtUris));
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        emitter.onNext(albums);
        emitter.onComplete();
    }

    /**
     * Linear search by exact, case-sensitive name. It returns true after raising the first match's
     * track count. It returns false for a null or empty name or an empty list, which tells the
     * caller to add a new entry.
     */
    public static boolean addTrackToArtist(String artistName, List<Artist> artists, Song songDetail) {
        if (artistName != null && !artistName.isEmpty() && !artists.isEmpty()) {
            Iterator<Artist> itr = artists.iterator();
            while (itr.hasNext()) {
                Artist artistDetail = itr.next();
                try {
                    if (artistDetail != null) {
                        if (artistDetail.getArtistName() != null && artistDetail.getArtistName().equals(artistName)) {
                            artistDetail.setNoOfTracks(artistDetail.getNoOfTracks() + 1);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean addTrackToAlbum(String albumName, List<Album> albums, Song songDetail) {
        // An empty name never matches, so in the build loops each song with an empty album name
        // gets an album entry of its own.
        if (albumName != null && !albumName.isEmpty() && !albums.isEmpty()) {
            Iterator<Album> itr = albums.iterator();
            while (itr.hasNext()) {
                Album albumDetail = itr.next();
                try {
                    if (albumDetail != null) {
                        if (albumDetail.getAlbumName() != null && albumDetail.getAlbumName().equals(albumName)) {

                            albumDetail.setNoOfTracks(albumDetail.getNoOfTracks() + 1);
                            return true;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Raises the album count of the first artist whose name equals artistName. With no match it
     * changes nothing and gives no sign of it.
     */
    public static void addAlbumToArtist(String artistName, List<Artist> artists) {
        Iterator<Artist> it;
        if (artistName != null && !artistName.isEmpty() && !artists.isEmpty()) {
            it = artists.iterator();
            while (it.hasNext()) {
                Artist artistDetail = it.next();
                try {
                    if (artistDetail != null) {
                        if (artistDetail.getArtistName() != null && artistDetail.getArtistName().equals(artistName)) {

                            artistDetail.setNoOfAlbums(artistDetail.getNoOfAlbums() + 1);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
