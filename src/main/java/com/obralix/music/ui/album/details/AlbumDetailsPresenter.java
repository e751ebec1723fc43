/*
 * Loads one album's songs for an AlbumDetailsView and reloads them when the event bus reports
 * changes to albums, songs or sorting. loadSongs runs the database query on an IO thread and
 * delivers the result on the main thread, and only does so while a view is attached. The
 * constructor registers the presenter on the event bus and detachView unregisters it, so every
 * presenter must be detached to stop it receiving events. Errors are logged and reported to the
 * view as an empty list.
 */
package com.obralix.music.ui.album.details;

import android.content.Context;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumDetailsPresenter extends BasePresenter<AlbumDetailsView> {
    private Context context;
    private Album album;
    private GreenDAOHelper database;

    public AlbumDetailsPresenter(Context context) {
        this.context = context;
        this.database = DataManager.getInstance().getGreenDAOHelper();
        // Registration here is paired with unregister in detachView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadSongs(Album album) {
        // The album is remembered even when no view is attached, so that later events can reload
        // it.
        this.album = album;

        // No query runs without an attached view. deliverSongs checks again because the view can
        // detach before the result arrives.
        if (getView() != null)
            Observable.create((ObservableEmitter<List<Song>> emitter) -> fetchSongs(album, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::deliverSongs, this::showError);
    }
    
    /**
     * The sort type and order come from preferences at query time, so a SONG_SORT event followed
     * by a reload picks up the new order.
     */
    private void fetchSongs(Album album, ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songList = database.getSongListInAlbum(album.getAlbumName(),
                    PreferenceHelper.getSongSortType(context),
                    PreferenceHelper.getSongSortOrder(context));
            // A null result from the database is turned into an empty list.
            if (songList == null)
                songList = new ArrayList<>();
            emitter.onNext(songList);

        } catch (Exception e) {
            // Exceptions from the query or the preferences go to the error path, which is
            // showError.
            emitter.onError(e);
        }

        emitter.onComplete();
    }

    private void deliverSongs(List<Song> songList) {
        if (getView() != null) {
            getView().showSongs(songList);
        }
    }

    /**
     * Reporting an error as an empty list makes the details fragment close itself.
     */
    private void showError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        if (getView() != null) {
            getView().showSongs(new ArrayList<>());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // These events reload the remembered album with the current sort settings.
        if (event.getType() == EventType.ALBUM_CHANGED || event.getType() == EventType.SONG_SORT) {
            // Update current list
            loadSongs(album);

        } else if (event.getType() == EventType.ALBUM_DELETED) {
            // Clears the view only when the deleted object equals this presenter's album, and the
            // empty list then makes the fragment close.
            if (event.getData().equals(album)) {
                if (getView() != null) {
                    getView().showSongs(new ArrayList<>());
                }
            }
        } else if (event.getType() == EventType.SONG_DELETED || event.getType() == EventType.SONG_LIST_CHANGED) {
            loadSongs(album);
        }
    }
}
