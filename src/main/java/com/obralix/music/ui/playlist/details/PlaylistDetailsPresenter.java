/*
 * Shows one playlist on the detail screen and can copy its songs into a new playlist. loadPlaylist
 * turns ids -1, -2 and -3 into in-memory playlists for history, recently added and favorites,
 * titled from string resources. Any other id is read from the database, and the result goes to the
 * view. createPlaylist saves a new row, then joins the loaded playlist's songs to it on an io
 * thread and reports back on the main thread. The playlist field set by loadPlaylist is the source
 * of that copy. Bus events reload the stored id.
 */
package com.obralix.music.ui.playlist.details;

import android.content.Context;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.pservices.loader.FavoriteSongsLoader;
import com.obralix.music.pservices.loader.RecentSongsLoader;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter for one playlist's detail screen. It registers itself in the constructor, and detachView()
 * makes the matching call, so every instance must be detached.
 */
public class PlaylistDetailsPresenter extends BasePresenter<PlaylistDetailsView> {
    private GreenDAOHelper dbHelper;
    private Context context;
    /**
     * Last id passed to loadPlaylist, kept so that bus events can reload the same playlist; it is
     * 0 until the first load.
     */
    private long playlistId;
    /**
     * The playlist now shown; copySongsToPlaylist reads it on an io thread as the source of songs
     * to copy.
     */
    private Playlist playlist;

    public PlaylistDetailsPresenter(Context context) {
        this.context = context;
        dbHelper = DataManager.getInstance().getGreenDAOHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadPlaylist(long id) {
        this.playlistId = id;
        // With no view attached nothing is loaded and playlist keeps its old value, though
        // playlistId has already been changed.
        if (getView() != null) {
            // The three negative ids have no database row, so a Playlist is built on the spot with
            // a false flag and zero timestamps.
            if (id == -1 || id == -2 || id == -3) {
                if (id == -3) {
                    playlist = new Playlist(-3L, context.getString(R.string.playlist_favorites), false, 0L, 0L);
                }
                if (id == -2) {
                    playlist = new Playlist(-2L, context.getString(R.string.playlist_recently_added), false, 0L, 0L);
                }
                if (id == -1) {
                    playlist = new Playlist(-1L, context.getString(R.string.playlist_history), false, 0L, 0L);
                }
                getView().showPlaylist(playlist);
                return;
            }
            playlist = dbHelper.getPlaylist(id);
            playlist.resetSongList();
            getView().showPlaylist(playlist);
        }
    }

    public void createPlaylist(String playlistName) {
        // Save playlist
        final Playlist newPlaylist = new Playlist();
        newPlaylist.setPlaylistName(playlistName);
        newPlaylist.setCreated(System.currentTimeMillis());
        newPlaylist.setModified(System.currentTimeMillis());
        // Saved before the background copy starts, because the copy reads newPlaylist.getId() for
        // every join row.
        dbHelper.savePlayList(newPlaylist);
        saveSongsInBackground(newPlaylist);
    }

    private void saveSongsInBackground(final Playlist newPlaylist) {
        // Copying runs on an io thread and the result is handled on the main thread; an error only
        // reaches logError, and the view is not told.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> copySongsToPlaylist(newPlaylist, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSongsSaved, PlaylistDetailsPresenter::logError);
    }

    private void copySongsToPlaylist(Playlist newPlaylist, ObservableEmitter<Boolean> emitter) {
        // With nothing loaded no joins are written, but the emitter still signals success, so
        // onSongsSaved runs anyway.
        if (playlist != null) {
            List<Song> songList;
            // The source depends on the id. History is read in the stored sort type and order,
            // recent and favorites come from their loaders, and any other id uses the playlist's
            // own list.
            if (playlist.getId() == -1) {
                // History List
                songList = DataManager.getInstance().getGreenDAOHelper().getSongListInHistory(
                        PreferenceHelper.getSongSortType(context), PreferenceHelper.getSongSortOrder(context));
            } else if (playlist.getId() == -2) {
                // Recent Songs List
                songList = RecentSongsLoader.getSongs(context);
            } else if (playlist.getId() == -3) {
                // Favorites Songs List
                songList = FavoriteSongsLoader.getSongs(context);
            } else {
                // User Custom List
                songList = playlist.getSongList();
            }
            if (songList != null && !songList.isEmpty()) {
                long newPlaylistId = newPlaylist.getId();
                List<JoinSongWithPlayList> listJoins = new ArrayList<>();
                for (Song s : songList) {
                    // The check reads the database, and joins are saved only after the loop, so it
                    // sees rows saved earlier but not the ones queued in listJoins.
                    if (!DataManager.getInstance().getGreenDAOHelper().isExistSongInPlayList(s.getId(), newPlaylistId)) {
                        JoinSongWithPlayList join = new JoinSongWithPlayList();
                        join.setPlaylistId(newPlaylistId);
                        join.setSongId(s.getId());
                        listJoins.add(join);
                    }
                }
                // All new joins are written in one call after the loop.
                dbHelper.saveJoins(listJoins);
            }
        }

        // True is emitted on every path, so the subscriber cannot tell an empty copy from a full
        // one.
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onSongsSaved(Boolean result) {
        // The new playlist, with its songs, shows in the lists that reload on this event.
        EventBus.getDefault().post(new MessageEvent(EventType.PLAYLIST_LIST_CHANGED));
        if (getView() != null) {
            getView().onPlaylistDeleted();
        }
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    public boolean isPlaylistNameExists(String playlistName) {
        // A name counts as taken when the lookup by that name returns any playlist.
        return dbHelper.getPlaylistByName(playlistName) != null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Loading Recent, Favorites, History Song list
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED && playlistId < 0) {
            loadPlaylist(playlistId);
            return;
        }
        // Song changes reload the current list
        if (event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.SONG_SORT) {
            loadPlaylist(playlistId);
            return;
        }
        // A change event carrying this screen's id, or carrying 101, reloads the current playlist.
        if (event.getType() == EventType.PLAYLIST_CHANGED && (event.getPlaylistId() == playlistId || event.getPlaylistId() == 101L)) {
            loadPlaylist(playlistId);
        }
    }
}
