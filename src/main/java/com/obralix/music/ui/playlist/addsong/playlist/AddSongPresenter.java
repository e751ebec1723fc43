/*
 * Loads the library songs that a given playlist does not yet contain, and adds the songs the user
 * picks to that playlist. handleArguments must run first. It stores the playlist id, which
 * saveSongsToPlaylist later writes into every join row, sets the title, and starts a background
 * load whose result reaches the view through onSongsLoaded on the main thread. addSongs runs the
 * save on the io scheduler, after which onSongsSaved posts a PLAYLIST_CHANGED event and notifies
 * the view. Both pipelines send errors only to the debug log, so the view is not told about a
 * failure.
 */
package com.obralix.music.ui.playlist.addsong.playlist;

import android.content.Context;
import android.os.Bundle;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.utils.ToastUtils;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * A presenter to manage add-songs-to-playlist screen.
 */

public class AddSongPresenter extends BasePresenter<AddSongView> {
    /**
     * Used to resolve string resources for the title and to show toasts.
     */
    private Context context;
    private GreenDAOHelper daoHelper;
    /**
     * Set only by handleArguments; until then it holds the default 0, and that is the value
     * addSongs would write into each join.
     */
    private long playlistId;

    public AddSongPresenter(Context context) {
        this.context = context;
        daoHelper = DataManager.getInstance().getGreenDAOHelper();
    }

    public void handleArguments(Bundle arguments) {
        // Without a bundle or a PLAYLIST_ID key nothing is loaded, and the view gets neither a
        // title nor a song list.
        if(null == arguments || !arguments.containsKey("PLAYLIST_ID")) {
            return;
        }

        playlistId = arguments.getLong("PLAYLIST_ID");
        // Looked up on the calling thread, so the title is set before the asynchronous song query
        // starts.
        final Playlist playlist = daoHelper.getPlaylist(playlistId);
        showPlaylistTitle(playlist);
        // The difference is computed on the io scheduler and delivered on the main thread, where
        // the view may be touched.
        Observable.create((ObservableOnSubscribe<List<Song>>) e -> collectMissingSongs(playlist, e))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onSongsLoaded,
                AddSongPresenter::logLoadError);
    }

    private void collectMissingSongs(Playlist playlist, ObservableEmitter<List<Song>> e) {
        // Resetting the greenDAO to-many list makes the following getSongList query the store
        // again, so songs added since the playlist was loaded count as present.
        playlist.resetSongList();
        List<Song> missingSongs = new ArrayList<>();
        List<Song> currentSongs = playlist.getSongList();
        List<Song> songList = daoHelper.getSongList();

        // Retrieve all songs which are not added to current playlist
        if(null == currentSongs
                || currentSongs.isEmpty()) {
            // An empty playlist is missing every song, so the whole library is returned.
            missingSongs.addAll(songList);
        } else if(null != songList
                && !songList.isEmpty()) {
            for(Song s : songList) {
                // Each library song is checked against the playlist's list, keeping library order;
                // for example, library A, B, C against playlist B yields A, C.
                if(!currentSongs.contains(s)) {
                    missingSongs.add(s);
                }
            }
        }

        // Exactly one list is emitted, possibly empty, and then the stream completes.
        e.onNext(missingSongs);
        e.onComplete();
    }

    private void onSongsLoaded(List<Song> songs) {
        // The view may have detached before the background load finishes.
        if(null != getView()) {
            getView().showSongs(songs);
        }
    }

    /**
     * Only the message is logged; the view keeps whatever it showed before.
     */
    private static void logLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    private void showPlaylistTitle(Playlist playlist) {
        // With no playlist or no attached view, the title is left unchanged.
        if(null == playlist
                || null == getView()) {
            return;
        }
        // The localized prefix is followed by the name in double quotes; for example, a prefix of
        // Add songs to and a name of Rock give: Add songs to "Rock".
        String playlistTitle = context.getString(R.string.add_songs_to);
        String playlistName = playlist.getShowedPlaylistName();
        playlistTitle = playlistTitle + " \"" + playlistName + "\"";
        getView().setTitle(playlistTitle);
    }

    public void addSongs(List<Song> songs) {
        // An empty selection only shows a toast; no save runs and the view is not notified.
        if(songs.isEmpty()) {
            ToastUtils.showToast(context, R.string.select_songs);
            return;
        }

        // Saving runs on the io scheduler; the success callback runs on the main thread.
        Observable.create((ObservableOnSubscribe<Boolean>) e -> saveSongsToPlaylist(songs, e))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onSongsSaved,
                AddSongPresenter::logSaveError);
    }

    private void saveSongsToPlaylist(List<Song> songs, ObservableEmitter<Boolean> e) {
        List<JoinSongWithPlayList> joins = new ArrayList<>();
        // Each selected song becomes one join row tied to the stored playlistId.
        for(Song song : songs) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlistId);
            join.setSongId(song.getId());
            joins.add(join);
        }

        // The helper is fetched again from DataManager here rather than taken from the daoHelper
        // field.
        DataManager.getInstance()
                .getGreenDAOHelper()
                .saveJoins(joins);
        // The emitted value is always true; a failure can reach logSaveError only as a thrown
        // exception.
        e.onNext(true);
        e.onComplete();
    }

    private void onSongsSaved(Boolean success) {
        // The details and the lists of this playlist reload on this event.
        MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
        // The event is posted before the view check, so listeners are told even when this screen
        // has already detached.
        event.setPlaylistId(playlistId);
        EventBus.getDefault().post(event);
        if(null != getView()) {
            getView()
            .onSongsAdded();
        }
    }

    /**
     * Same handling as logLoadError, applied to the save pipeline.
     */
    private static void logSaveError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }
}
