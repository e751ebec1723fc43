/*
 * Gives the app static calls into MusicService. bind starts and binds the service and records each
 * connection in a weak map keyed by a fresh ContextWrapper. Each connection sets the shared
 * instance field, which is cleared on disconnect or when the last token is unbound. Queue,
 * transport and state calls forward to that instance, or do nothing or return fixed defaults while
 * it is null. Deleting, renaming and the playlist actions change the file, media store or library
 * directly, use the service only for queue updates, and post EventBus events so the lists reload.
 */
package com.obralix.music.pservices;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.utils.storage.DocumentUriUtils;
import com.obralix.music.utils.storage.SongFileUtils;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFileIO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Static entry to the bound MusicService. Every call does nothing (or answers "nothing playing")
 * while no activity has bound the service.
 */
public class MusicPlayer {

    /**
     * Set by ServiceBinder on connect. Cleared on disconnect or when the last token is unbound.
     * Every caller checks it for null on each use.
     */
    public static MusicService instance;
    /**
     * Keys are the wrappers that ServiceTokens hold strongly. An entry lasts while its caller
     * keeps the token; if the token is dropped, the entry can be collected.
     */
    private static final WeakHashMap<Context, ServiceBinder> connections = new WeakHashMap<>();

    /**
     * Handed back by bind. It carries the wrapper that unbind needs as the map key and as the
     * context to unbind from.
     */
    public static final class ServiceToken {
        final ContextWrapper wrappedContext;

        ServiceToken(ContextWrapper context) {
            wrappedContext = context;
        }
    }

    /** Starts the service, so it plays on without activities, and binds it for this context. */
    public static ServiceToken bind(Context context, ServiceConnection callback) {
        // A new wrapper on each call gives each binding its own map key, so one context can bind
        // twice and unbind each binding separately.
        ContextWrapper wrapper = new ContextWrapper(context);
        Intent intent = new Intent(wrapper, MusicService.class);
        // Starting the service before binding keeps it running after every binding is gone.
        wrapper.startService(intent);
        ServiceBinder binder = new ServiceBinder(callback);
        // BIND_AUTO_CREATE creates the service if it is not running. If binding fails, nothing is
        // recorded and null is returned; unbind accepts that null and does nothing.
        if (wrapper.bindService(intent, binder, Context.BIND_AUTO_CREATE)) {
            connections.put(wrapper, binder);
            return new ServiceToken(wrapper);
        }
        return null;
    }

    public static void unbind(ServiceToken token) {
        if (token == null) {
            return;
        }
        // The entry is removed first, so a second unbind with the same token finds nothing and
        // returns without calling unbindService again.
        ServiceBinder binder = connections.remove(token.wrappedContext);
        if (binder == null) {
            return;
        }
        token.wrappedContext.unbindService(binder);
        // The instance is cleared only after the last connection goes, so other bound screens keep
        // using it.
        if (connections.isEmpty()) {
            instance = null;
        }
    }

    private static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection callback;

        ServiceBinder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set before the caller's callback runs, so the callback can already use MusicPlayer
            // calls.
            instance = ((MusicService.MusicBinder) service).getService();
            if (callback != null) {
                callback.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (callback != null) {
                callback.onServiceDisconnected(name);
            }
            // Cleared after the callback, so the callback still sees the instance.
            instance = null;
        }
    }

    // ---- queue ----

    public static void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        if (instance != null) {
            instance.openQueue(queue, startPosition, startPlaying);
        }
    }

    public static void openAndShuffleQueue(List<Song> queue, boolean startPlaying) {
        if (instance != null) {
            instance.openAndShuffleQueue(queue, startPlaying);
        }
    }

    public static void playSong(Song song) {
        if (instance != null) {
            instance.playSong(song);
        }
    }

    /** Plays an audio file or media-store Uri given to the app (e.g. "open with"). */
    public static void playFromUri(Uri uri) {
        if (instance == null) {
            return;
        }
        // For a file Uri, the Uri's path is used as the file path.
        String path = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            // A content Uri is turned into a file path through its DATA column. If the query finds
            // no row, nothing plays. try-with-resources closes the cursor.
            try (Cursor cursor = instance.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                path = cursor.getString(0);
            }
        }
        // The library's own row is preferred, so the played song carries its stored id and equals
        // other copies of it.
        Song song = DataManager.getInstance().getGreenDAOHelper().getSongByPath(path);
        if (song == null) {
            File file = new File(path);
            long duration = 0;
            try {
                // The header gives seconds: 215 becomes 215000 ms. If reading fails, the duration
                // stays 0.
                duration = AudioFileIO.read(file).getAudioHeader().getTrackLength() * 1000L;
            } catch (Exception ignored) {
                // An unreadable header leaves the length unknown; the player still opens it.
            }
            // This song has no id, so it equals only itself. Its -1 ids and "<unknown>" names
            // stand for data the library does not have.
            song = new Song(-1, file.getName(), 0, 0, duration, path, file.lastModified(), -1, "<unknown>", -1, "<unknown>");
        }
        // Replaces the queue with this one song at index 0 and starts playing.
        openQueue(Collections.singletonList(song), 0, true);
    }

    public static void playNext(Song song) {
        // The single song is wrapped in an immutable one-element list.
        playNext(Collections.singletonList(song));
    }

    public static void playNext(List<Song> songs) {
        if (instance != null) {
            instance.playNext(songs);
        }
    }

    public static void addToQueue(Song song) {
        addToQueue(Collections.singletonList(song));
    }

    public static void addToQueue(List<Song> songs) {
        if (instance != null) {
            instance.addToQueue(songs);
        }
    }

    // A folder rename calls this from a worker thread; the service and its widgets run on the main one.
    public static void refreshSongs(List<Song> songs) {
        // instance is checked when the task runs on the main thread, not when it is posted. If the
        // service unbinds in between, the refresh is dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (instance != null) {
                instance.refreshSongs(songs);
            }
        });
    }

    /** The current song's file is gone: it leaves the queue and the next one takes its place. */
    public static void handleMissingSong() {
        if (instance != null) {
            // Removes whatever the service reports as current.
            instance.removeSong(instance.getCurrentSong());
        }
    }

    // ---- transport ----

    public static void resume() {
        if (instance != null) {
            instance.play();
        }
    }

    public static void pause() {
        if (instance != null) {
            instance.pause();
        }
    }

    public static void playNext() {
        if (instance != null) {
            instance.playNextSong(true);
        }
    }

    public static void playPrevious() {
        if (instance != null) {
            instance.back();
        }
    }

    public static void seekTo(int millis) {
        if (instance != null) {
            instance.seek(millis);
        }
    }

    public static void toggleRepeat() {
        if (instance != null) {
            instance.cycleRepeatMode();
        }
    }

    public static void toggleShuffle() {
        if (instance != null) {
            instance.toggleShuffle();
        }
    }

    public static void setShakeEnabled(boolean enabled) {
        if (instance != null) {
            instance.setShakeEnabled(enabled);
        }
    }

    // ---- state ----

    /** Never null: an empty song (cursorId -1, data "") when nothing is loaded. */
    public static Song getCurrentSong() {
        return instance != null ? instance.getCurrentSong() : MusicService.noSong();
    }

    public static boolean isPlaying() {
        return instance != null && instance.isPlaying();
    }

    /** Index of the current song in the playing queue. */
    public static int getCurrentPosition() {
        // Returns -1 when unbound, so the result must be checked before indexing a queue.
        return instance != null ? instance.getCurrentIndex() : -1;
    }

    /** Playback position of the current song in milliseconds. */
    public static int getPosition() {
        // Returns 0 when unbound.
        return instance != null ? instance.getSongProgressMillis() : 0;
    }

    public static int getDuration() {
        return instance != null ? instance.getSongDurationMillis() : 0;
    }

    /** A copy, so the screens holding it don't see the queue change under them. */
    public static List<Song> getPlayingQueue() {
        return instance != null ? new ArrayList<>(instance.getPlayingQueue()) : new ArrayList<>();
    }

    public static int getRepeatMode() {
        // When unbound, reports no repeat; getShuffleMode likewise reports no shuffle.
        return instance != null ? instance.getRepeatMode() : MusicService.REPEAT_MODE_NONE;
    }

    public static int getShuffleMode() {
        return instance != null ? instance.getShuffleMode() : MusicService.SHUFFLE_MODE_NONE;
    }

    public static int getAudioSessionId() {
        // Returns 0 as the session id when unbound.
        return instance != null ? instance.getAudioSessionId() : 0;
    }

    // ---- song actions ----

    /** Deletes the file (through the granted tree on an SD card), its library row, and drops it from the queue. */
    public static void deleteSong(Context context, Song song) {
        // Works without a bound service; only the queue step needs one.
        File file = new File(song.data);
        // Deletion is tried only when the file exists. If it fails, a toast shows and the method
        // returns before the media store or library is touched. A file that is already gone goes
        // straight to the cleanup.
        if (file.exists() && !new DocumentUriUtils().deleteFile(context, file).isSuccess()) {
            Toast.makeText(context, R.string.playback_delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The media-store row is matched by file path.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[]{song.data});
        // The library drops the rows of songs whose file is gone.
        DataManager.getInstance().getGreenDAOHelper().scanAndDeleteSongsDoestNotExist();
        // The queue is updated only while bound; the deletion goes ahead either way.
        if (instance != null) {
            instance.removeSong(song);
        }
        MessageEvent deleted = new MessageEvent(EventType.SONG_DELETED);
        // The path travels with the event so listeners can find which song was deleted.
        deleted.setPath(song.data);
        EventBus.getDefault().post(deleted);
        Toast.makeText(context, R.string.playback_song_deleted, Toast.LENGTH_SHORT).show();
    }

    /** Renames the file to fileName (its extension kept) and gives the song the new title. */
    public static void renameSong(Context context, Song song, String fileName, String title) {
        String name = new File(song.data).getName();
        // For "track.01.mp3" and fileName "Intro", dot is 8, so newName is "Intro.mp3". A name
        // with no dot, or a dot only at index 0, gets no extension appended.
        int dot = name.lastIndexOf('.');
        String newName = fileName + (dot > 0 ? name.substring(dot) : "");
        // If the rename fails, a toast shows and the song object is left unchanged.
        if (!DocumentUriUtils.renameFile(context, newName, song.data).isSuccess()) {
            Toast.makeText(context, R.string.playback_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The new path keeps the old parent folder.
        song.setData(new File(new File(song.data).getParentFile(), newName).getAbsolutePath());
        // A null title falls back to the file name.
        song.title = title != null ? title : fileName;
        // The library row is saved, then the media scanner is told of the new path, then the
        // service's copies are refreshed, then the lists are told to reload.
        DataManager.getInstance().getGreenDAOHelper().updateSongs(Collections.singletonList(song));
        SongFileUtils.notifyMediaScanner(context, song.data);
        refreshSongs(Collections.singletonList(song));
        EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
    }

    /** Needs the "modify system settings" grant; without it the settings screen opens. */
    public static void setAsRingtone(Song song) {
        if (instance == null) {
            return;
        }
        // The write-settings grant is checked only on API 23 and later; older versions set the
        // ringtone directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(instance)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + instance.getPackageName()));
            // NEW_TASK is required because the activity is started from the service's context.
            instance.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        // The song's media-store id is appended to the audio table Uri to form the ringtone Uri.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.cursorId);
        RingtoneManager.setActualDefaultRingtoneUri(instance, RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(instance, instance.getString(R.string.playback_ringtone_set, song.title), Toast.LENGTH_SHORT).show();
    }

    /** Marks the song as a podcast in the media store. */
    public static void addToPodcasts(Song song) {
        if (instance == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_PODCAST, 1);
        // rows counts the matched rows that were updated; above 0 shows the success toast.
        int rows = instance.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(song.cursorId)});
        Toast.makeText(instance, rows > 0 ? R.string.playback_podcast_added : R.string.playback_podcast_failed, Toast.LENGTH_SHORT).show();
    }

    public static void addSongToFavorites(Song song) {
        GreenDAOHelper dao = DataManager.getInstance().getGreenDAOHelper();
        Playlist favorites = dao.getFavoritesPlaylist();
        // The favourites playlist is created on first use, then read back to get its stored id.
        if (favorites == null) {
            dao.saveFavoritesPlaylist();
            favorites = dao.getFavoritesPlaylist();
        }
        // Checking for an existing link keeps the song from appearing twice in favourites.
        if (!dao.isExistSongInPlayList(song.getId(), favorites.getId())) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(favorites.getId());
            join.setSongId(song.getId());
            dao.saveJoin(join);
        }
        // Posted even when the song was already a favourite.
        postPlaylistChanged(favorites.getId());
    }

    public static void removeFromPlaylist(Song song, long playlistId) {
        DataManager.getInstance().getGreenDAOHelper().removeSongFromPlaylist(song.getId(), playlistId);
        // Listeners reload the playlist with this id.
        postPlaylistChanged(playlistId);
    }

    /**
     * Builds and posts the PLAYLIST_CHANGED event for both playlist actions above.
     */
    static void postPlaylistChanged(long playlistId) {
        MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
        event.setPlaylistId(playlistId);
        EventBus.getDefault().post(event);
    }
}
