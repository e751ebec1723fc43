/*
 * Creates and queries a four-table SQLite schema, maps rows to Song, Folder and Playlist objects,
 * and writes new row ids back onto the passed objects. Songs are keyed by file path and hidden
 * through the exclude flag rather than removed. Playlist links live in join rows, which are
 * deleted before the song or playlist they point at. Folder exclusion writes the folder row, its
 * songs and the excluded-path preference, so a later saveFolder re-flags a rescanned folder.
 * Favourites are a stored playlist with favorite = 1, which getPlaylistList leaves out of the user
 * lists.
 */
package com.obralix.music.data.local.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obralix.music.R;
import com.obralix.music.actions.MediaScanHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: songs, folders, playlists and the song-playlist join, over Android's SQLite.
 */
public class GreenDAOHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "music.db";
    /**
     * Each column's position here is the index querySongs reads (0 = _id through 14 =
     * played_position); adding or reordering a column needs the same change there. last_played is
     * not selected, so it is used only in WHERE and ORDER BY.
     */
    private static final String SONG_COLUMNS = "s._id, s.cursor_id, s.title, s.track_number, s.year, s.duration, s.data,"
            + " s.date_modified, s.album_id, s.album_name, s.artist_id, s.artist_name, s.folder_id, s.exclude, s.played_position";

    private final Context context;

    public GreenDAOHelper(Context context) {
        // Schema version 1; onCreate runs only when the database file does not exist yet.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // data is UNIQUE, so each file path has one row, which saveSongs relies on; last_played 0
        // means never played.
        db.execSQL("CREATE TABLE song (_id INTEGER PRIMARY KEY AUTOINCREMENT, cursor_id INTEGER, title TEXT,"
                + " track_number INTEGER, year INTEGER, duration INTEGER, data TEXT UNIQUE, date_modified INTEGER,"
                + " album_id INTEGER, album_name TEXT, artist_id INTEGER, artist_name TEXT, folder_id INTEGER,"
                + " exclude INTEGER NOT NULL DEFAULT 0, played_position INTEGER NOT NULL DEFAULT 0,"
                + " last_played INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, created INTEGER,"
                + " exclude INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, favorite INTEGER NOT NULL DEFAULT 0,"
                + " created INTEGER, modified INTEGER)");
        // The UNIQUE pair makes a second add of the same song to a playlist a conflict, which
        // saveJoin ignores.
        db.execSQL("CREATE TABLE join_song_playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id INTEGER NOT NULL,"
                + " playlist_id INTEGER NOT NULL, UNIQUE (song_id, playlist_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- songs ----

    /**
     * Stores scanned songs. A song already stored (same path) keeps its row, so its id, playlists,
     * history and played position stay; the scanned fields are written over it.
     */
    public void saveSongs(List<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Song song : songs) {
                // songValues leaves out exclude, played_position and last_played; exclude is added
                // here from the scanned song, while an update keeps the stored values of the other
                // two.
                ContentValues values = songValues(song);
                values.put("exclude", song.isExclude() ? 1 : 0);
                // Looks up the existing row by path before writing. Everything runs inside one
                // transaction, so a failure partway through stores none of the songs.
                Song stored = getSongByPath(song.data);
                if (stored != null) {
                    db.update("song", values, "_id = ?", new String[]{String.valueOf(stored.getId())});
                    // The caller's object gets the stored id and position. Example: a rescanned
                    // file stored as id 42 with position 90000 ms comes back as id 42 with
                    // position 90000, instead of becoming a new row.
                    song.setId(stored.getId());
                    song.setPlayedPosition(stored.getPlayedPosition());
                } else {
                    // insert returns the new row id, or -1 if the row could not be inserted.
                    song.setId(db.insert("song", null, values));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes back edited songs (tags, path, folder).
     */
    public void updateSongs(List<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();
        for (Song song : songs) {
            // Songs never stored (null id) are skipped. Exclude, played position and history stay
            // as stored, and each update runs on its own, outside a transaction.
            if (song.getId() != null) {
                db.update("song", songValues(song), "_id = ?", new String[]{String.valueOf(song.getId())});
            }
        }
    }

    private static ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("cursor_id", song.cursorId);
        values.put("title", song.title);
        values.put("track_number", song.trackNumber);
        values.put("year", song.year);
        values.put("duration", song.duration);
        values.put("data", song.data);
        values.put("date_modified", song.dateModified);
        values.put("album_id", song.albumId);
        values.put("album_name", song.albumName);
        values.put("artist_id", song.artistId);
        values.put("artist_name", song.artistName);
        values.put("folder_id", song.getFolderId());
        return values;
    }

    /**
     * Deletes the songs whose file is gone, with their playlist entries.
     */
    public void scanAndDeleteSongsDoestNotExist() {
        List<Song> gone = new ArrayList<>();
        // Checks every row, excluded ones too, against the file system, one file check per song.
        for (Song song : querySongs(null, null, null, null)) {
            if (!new File(song.data).exists()) {
                gone.add(song);
            }
        }
        deleteSongRows(gone);
    }

    private void deleteSongRows(List<Song> songs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Song song : songs) {
                String[] id = {String.valueOf(song.getId())};
                // Join rows go first so no playlist entry points at a deleted song; the single
                // transaction makes the whole list succeed or fail together.
                db.delete("join_song_playlist", "song_id = ?", id);
                db.delete("song", "_id = ?", id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Song getSong(long id) {
        // The id is bound as text; folder_id and _id have integer affinity, so SQLite converts it
        // and the comparison is numeric.
        List<Song> songs = querySongs("s._id = ?", new String[]{String.valueOf(id)}, null, null);
        return songs.isEmpty() ? null : songs.get(0);
    }

    public Song getSongByPath(String path) {
        List<Song> songs = querySongs("s.data = ?", new String[]{path}, null, null);
        return songs.isEmpty() ? null : songs.get(0);
    }

    public List<Song> getSongList() {
        // Default order: title, case-insensitive, ascending.
        return getSongList(SongSort.NAME, true);
    }

    /**
     * Songs outside excluded folders.
     */
    public List<Song> getSongList(SongSort sort, boolean ascending) {
        return querySongs("s.exclude = 0", null, null, orderBy(sort, ascending));
    }

    public List<Song> getSongListInAlbum(String albumName, SongSort sort, boolean ascending) {
        return querySongs("s.exclude = 0 AND s.album_name = ?", new String[]{albumName}, null, orderBy(sort, ascending));
    }

    public List<Song> getSongListOfArtist(String artistName, SongSort sort, boolean ascending) {
        return querySongs("s.exclude = 0 AND s.artist_name = ?", new String[]{artistName}, null, orderBy(sort, ascending));
    }

    /**
     * All songs of a folder, excluded ones too (the exclude screens list them).
     */
    public List<Song> getSongListInFolder(Long folderId, SongSort sort, boolean ascending) {
        return querySongs("s.folder_id = ?", new String[]{String.valueOf(folderId)}, null, orderBy(sort, ascending));
    }

    /**
     * Songs of a playlist; without a sort, in the order they were added.
     */
    public List<Song> getSongListOfPlaylist(Long playlistId, SongSort sort, boolean ascending) {
        // Playlist membership decides the rows, with no exclude filter, so songs of excluded
        // folders still show in playlists. j._id grows with each added entry (AUTOINCREMENT), so
        // ordering by it gives insertion order.
        return querySongs("j.playlist_id = ?", new String[]{String.valueOf(playlistId)},
                " JOIN join_song_playlist j ON j.song_id = s._id", sort == null ? "j._id" : orderBy(sort, ascending));
    }

    /**
     * The first song of a playlist (its cover), or null.
     */
    public Song getASongListOfPlaylist(Long playlistId) {
        // Loads the whole playlist to take one row; an empty playlist gives null.
        List<Song> songs = getSongListOfPlaylist(playlistId, null, true);
        return songs.isEmpty() ? null : songs.get(0);
    }

    /**
     * Played songs; without a sort, the last played first.
     */
    public List<Song> getSongListInHistory(SongSort sort, boolean ascending) {
        // Only songs given a last_played time by addSongToHistory qualify; ordering by that time
        // descending puts the most recent first.
        return querySongs("s.exclude = 0 AND s.last_played > 0", null, null,
                sort == null ? "s.last_played DESC" : orderBy(sort, ascending));
    }

    public long getSongCountInHistory() {
        // Same filter as getSongListInHistory, so the count matches that list's size.
        return count("SELECT COUNT(*) FROM song WHERE exclude = 0 AND last_played > 0", null);
    }

    /**
     * Puts a song at the top of the history.
     */
    public void addSongToHistory(Long songId) {
        ContentValues values = new ContentValues();
        // Wall-clock milliseconds. A later play overwrites the earlier time, so each song appears
        // once in the history. The exclude flag is not touched.
        values.put("last_played", System.currentTimeMillis());
        getWritableDatabase().update("song", values, "_id = ?", new String[]{String.valueOf(songId)});
    }

    /**
     * Remembers where a song was left (ms).
     */
    public void savePlayedPosition(Long songId, long position) {
        ContentValues values = new ContentValues();
        values.put("played_position", position);
        getWritableDatabase().update("song", values, "_id = ?", new String[]{String.valueOf(songId)});
    }

    public void clearSongInPlayedPosition() {
        ContentValues values = new ContentValues();
        values.put("played_position", 0);
        // No WHERE clause, so the position of every song is reset.
        getWritableDatabase().update("song", values, null, null);
    }

    public void excludeSongs(List<Song> songs, boolean exclude) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("exclude", exclude ? 1 : 0);
        // The passed objects are updated too, so callers can keep using them. Each row is written
        // separately, and the folder row keeps its own flag.
        for (Song song : songs) {
            song.setExclude(exclude);
            db.update("song", values, "_id = ?", new String[]{String.valueOf(song.getId())});
        }
    }

    /**
     * Deletes the album's songs: their files and rows. True when every file is gone.
     */
    public boolean deleteAlbum(String albumName) {
        // Matches by album name without the exclude filter, so excluded songs of that album are
        // deleted as well.
        return deleteSongsAndFiles(querySongs("s.album_name = ?", new String[]{albumName}, null, null));
    }

    public boolean deleteArtist(String artistName) {
        return deleteSongsAndFiles(querySongs("s.artist_name = ?", new String[]{artistName}, null, null));
    }

    private boolean deleteSongsAndFiles(List<Song> songs) {
        List<Song> deleted = new ArrayList<>();
        for (Song song : songs) {
            File file = new File(song.data);
            // A file that is already missing counts as deleted; a file that cannot be deleted
            // keeps its row. Example: 3 songs with one undeletable file remove 2 rows and return
            // false.
            if (!file.exists() || file.delete()) {
                deleted.add(song);
            }
        }
        deleteSongRows(deleted);
        return deleted.size() == songs.size();
    }

    private List<Song> querySongs(String where, String[] args, String join, String orderBy) {
        // join must begin with a space. where and orderBy are pasted in as SQL text, so only fixed
        // strings from this class go there, and user values go through args.
        String sql = "SELECT " + SONG_COLUMNS + " FROM song s" + (join == null ? "" : join)
                + (where == null ? "" : " WHERE " + where) + (orderBy == null ? "" : " ORDER BY " + orderBy);
        List<Song> songs = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Song song = new Song(c.getInt(1), c.getString(2), c.getInt(3), c.getInt(4), c.getLong(5), c.getString(6),
                        c.getLong(7), c.getInt(8), c.getString(9), c.getInt(10), c.getString(11));
                song.setId(c.getLong(0));
                // Checks for NULL first, so a song without a folder gets null rather than 0.
                song.setFolderId(c.isNull(12) ? null : c.getLong(12));
                song.setExclude(c.getInt(13) != 0);
                song.setPlayedPosition(c.getLong(14));
                songs.add(song);
            }
        }
        return songs;
    }

    private static String orderBy(SongSort sort, boolean ascending) {
        String column;
        // A null sort falls back to title. Text columns use NOCASE so case does not split the
        // order; numbers compare numerically. Example: (ALBUM, false) gives "s.album_name COLLATE
        // NOCASE DESC".
        switch (sort == null ? SongSort.NAME : sort) {
            case ALBUM:
                column = "s.album_name COLLATE NOCASE";
                break;
            case ARTIST:
                column = "s.artist_name COLLATE NOCASE";
                break;
            case DURATION:
                column = "s.duration";
                break;
            case DATE_MODIFIED:
                column = "s.date_modified";
                break;
            default:
                column = "s.title COLLATE NOCASE";
        }
        return column + (ascending ? " ASC" : " DESC");
    }

    private long count(String sql, String[] args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            // An empty result gives 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    // ---- folders ----

    public void deleteAllFolders() {
        // Only folder rows are deleted; songs keep their folder_id values.
        getWritableDatabase().delete("folder", null, null);
    }

    /**
     * Stores a new folder and gives it its id. A folder whose path the user excluded stays excluded.
     */
    public void saveFolder(Folder folder) {
        // The preference outlives folder rows, so a folder re-created after deleteAllFolders gets
        // its flag back from it. This call does not flag the folder's songs.
        if (MediaScanHelper.getExcludedPaths(context).contains(folder.getPath())) {
            folder.setExclude(true);
        }
        // Always inserts a new row; nothing in the schema stops two rows with the same path.
        folder.setId(getWritableDatabase().insert("folder", null, folderValues(folder)));
    }

    public void updateFolder(Folder folder) {
        // Also writes the exclude flag, but unlike excludeFolder it updates neither the songs nor
        // the path preference.
        getWritableDatabase().update("folder", folderValues(folder), "_id = ?", new String[]{String.valueOf(folder.getId())});
    }

    private static ContentValues folderValues(Folder folder) {
        ContentValues values = new ContentValues();
        values.put("name", folder.getName());
        values.put("path", folder.getPath());
        values.put("created", folder.getCreated());
        values.put("exclude", folder.isExclude() ? 1 : 0);
        return values;
    }

    /**
     * Deletes the folder row with its songs and their playlist entries.
     */
    public void deleteFolder(Folder folder) {
        // Song rows and their playlist entries are deleted before the folder row; the files on
        // disk are left in place.
        deleteSongRows(querySongs("s.folder_id = ?", new String[]{String.valueOf(folder.getId())}, null, null));
        getWritableDatabase().delete("folder", "_id = ?", new String[]{String.valueOf(folder.getId())});
    }

    public Folder getFolder(long id) {
        List<Folder> folders = queryFolders("_id = ?", new String[]{String.valueOf(id)});
        return folders.isEmpty() ? null : folders.get(0);
    }

    public List<Folder> getFoldersList() {
        return queryFolders(null, null);
    }

    public List<Folder> getExcludeFolder() {
        return queryFolders("exclude = 1", null);
    }

    public List<Folder> getIncludeFolder() {
        return queryFolders("exclude = 0", null);
    }

    public boolean isExcludeFolder(Long folderId) {
        // An unknown id counts as not excluded.
        return count("SELECT COUNT(*) FROM folder WHERE _id = ? AND exclude = 1", new String[]{String.valueOf(folderId)}) > 0;
    }

    /**
     * Flags the folder and its songs, and keeps the scanner's excluded paths in step.
     */
    public void excludeFolder(Folder folder, boolean exclude) {
        // The object, the folder row and every song with that folder_id get the flag. The path
        // preference is updated last and by path, so it also applies to a later row with a new id
        // for the same folder.
        folder.setExclude(exclude);
        String[] id = {String.valueOf(folder.getId())};
        ContentValues values = new ContentValues();
        values.put("exclude", exclude ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        db.update("folder", values, "_id = ?", id);
        db.update("song", values, "folder_id = ?", id);
        if (exclude) {
            MediaScanHelper.hideFolder(context, folder.getPath());
        } else {
            MediaScanHelper.showFolder(context, folder.getPath());
        }
    }

    public void excludeFolders(List<Folder> folders, boolean exclude) {
        for (Folder folder : folders) {
            excludeFolder(folder, exclude);
        }
    }

    private List<Folder> queryFolders(String where, String[] args) {
        List<Folder> folders = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("folder", new String[]{"_id", "name", "path", "created", "exclude"},
                where, args, null, null, "name COLLATE NOCASE")) {
            while (c.moveToNext()) {
                Folder folder = new Folder(c.getString(1), c.getString(2), c.getLong(3));
                folder.setId(c.getLong(0));
                folder.setExclude(c.getInt(4) != 0);
                folders.add(folder);
            }
        }
        return folders;
    }

    // ---- playlists ----

    /**
     * Stores a new playlist and gives it its id.
     */
    public void savePlayList(Playlist playlist) {
        playlist.setId(getWritableDatabase().insert("playlist", null, playlistValues(playlist)));
    }

    public boolean updatePlayList(Playlist playlist) {
        return getWritableDatabase().update("playlist", playlistValues(playlist), "_id = ?",
                new String[]{String.valueOf(playlist.getId())}) > 0;
    }

    private static ContentValues playlistValues(Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put("name", playlist.getPlaylistName());
        values.put("favorite", playlist.getFavorite() ? 1 : 0);
        values.put("created", playlist.getCreated());
        values.put("modified", playlist.getModified());
        return values;
    }

    /**
     * Deletes the playlist with its entries.
     */
    public boolean deletePlayList(Playlist playlist) {
        String[] id = {String.valueOf(playlist.getId())};
        SQLiteDatabase db = getWritableDatabase();
        // Entries go first. The result reports only whether the playlist row itself existed and
        // was removed.
        db.delete("join_song_playlist", "playlist_id = ?", id);
        return db.delete("playlist", "_id = ?", id) > 0;
    }

    public Playlist getPlaylist(long id) {
        List<Playlist> playlists = queryPlaylists("_id = ?", new String[]{String.valueOf(id)}, null);
        return playlists.isEmpty() ? null : playlists.get(0);
    }

    public Playlist getPlaylistByName(String name) {
        // = on TEXT compares case-sensitively, and when several rows share the name the first
        // returned wins.
        List<Playlist> playlists = queryPlaylists("name = ?", new String[]{name}, null);
        return playlists.isEmpty() ? null : playlists.get(0);
    }

    /**
     * The user's playlists, sorted by name, created or modified. With builtIns, the favourites,
     * recently added and history lists (ids -3, -2, -1) come first.
     */
    public List<Playlist> getPlaylistList(String sortBy, boolean ascending, boolean builtIns) {
        // Only the literals "created" and "modified" reach ORDER BY; any other value, null
        // included, sorts by name, so sortBy never puts other text into the SQL. Example:
        // ("modified", false, true) gives the three built-ins, then the stored lists with the most
        // recently modified first.
        String column = "created".equals(sortBy) || "modified".equals(sortBy) ? sortBy : "name COLLATE NOCASE";
        List<Playlist> playlists = new ArrayList<>();
        if (builtIns) {
            // Built-ins are not stored rows: negative ids, favorite false and zero times. The
            // stored favourites playlist is left out below by favorite = 0.
            playlists.add(new Playlist(-3L, context.getString(R.string.playlist_favorites), false, 0L, 0L));
            playlists.add(new Playlist(-2L, context.getString(R.string.playlist_recently_added), false, 0L, 0L));
            playlists.add(new Playlist(-1L, context.getString(R.string.playlist_history), false, 0L, 0L));
        }
        playlists.addAll(queryPlaylists("favorite = 0", null, column + (ascending ? " ASC" : " DESC")));
        return playlists;
    }

    private List<Playlist> queryPlaylists(String where, String[] args, String orderBy) {
        List<Playlist> playlists = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("playlist", new String[]{"_id", "name", "favorite", "created", "modified"},
                where, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                playlists.add(new Playlist(c.getLong(0), c.getString(1), c.getInt(2) != 0, c.getLong(3), c.getLong(4)));
            }
        }
        return playlists;
    }

    /**
     * Adds a song to a playlist; a song already in it is not added twice.
     */
    public void saveJoin(JoinSongWithPlayList join) {
        ContentValues values = new ContentValues();
        values.put("song_id", join.getSongId());
        values.put("playlist_id", join.getPlaylistId());
        // With CONFLICT_IGNORE a duplicate pair leaves the table unchanged and
        // insertWithOnConflict returns -1, which becomes the join's id.
        join.setId(getWritableDatabase().insertWithOnConflict("join_song_playlist", null, values, SQLiteDatabase.CONFLICT_IGNORE));
    }

    public void saveJoins(List<JoinSongWithPlayList> joins) {
        SQLiteDatabase db = getWritableDatabase();
        // saveJoin gets the same writable database object, so all its inserts fall in this
        // transaction.
        db.beginTransaction();
        try {
            for (JoinSongWithPlayList join : joins) {
                saveJoin(join);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean isExistSongInPlayList(Long songId, Long playlistId) {
        return count("SELECT COUNT(*) FROM join_song_playlist WHERE song_id = ? AND playlist_id = ?",
                new String[]{String.valueOf(songId), String.valueOf(playlistId)}) > 0;
    }

    public void removeSongFromPlaylist(Long songId, Long playlistId) {
        getWritableDatabase().delete("join_song_playlist", "song_id = ? AND playlist_id = ?",
                new String[]{String.valueOf(songId), String.valueOf(playlistId)});
    }

    // ---- favourites: one stored playlist flagged favorite ----

    public Playlist getFavoritesPlaylist() {
        // The first row flagged favorite, or null until saveFavoritesPlaylist has run.
        List<Playlist> playlists = queryPlaylists("favorite = 1", null, null);
        return playlists.isEmpty() ? null : playlists.get(0);
    }

    public void saveFavoritesPlaylist() {
        // Creates the row only when none exists, so repeated calls leave a single one.
        if (getFavoritesPlaylist() == null) {
            long now = System.currentTimeMillis();
            savePlayList(new Playlist(null, context.getString(R.string.playlist_favorites), true, now, now));
        }
    }

    public boolean isExistSongInFavorites(Long songId) {
        Playlist favorites = getFavoritesPlaylist();
        // False while no favourites playlist exists.
        return favorites != null && isExistSongInPlayList(songId, favorites.getId());
    }

    public void removeSongOutFavorite(Long songId) {
        Playlist favorites = getFavoritesPlaylist();
        if (favorites != null) {
            // Does nothing when there is no favourites playlist.
            removeSongFromPlaylist(songId, favorites.getId());
        }
    }
}
