/*
 * Loads playlists from the local database, attaches a song preview to each one and hands the list
 * to the attached view. It also filters that list by a search query. Queries arrive through
 * search(), are debounced by 300 ms, and are then filtered on an io thread, with the results
 * delivered on the main thread. The cached list and the current query are shared, so a reload
 * reapplies any active filter. The presenter registers with EventBus when it is created and
 * unregisters in detachView(). Playlist, song and sort events each trigger loadPlaylists().
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistPresenter extends BasePresenter<PlaylistView> {
    /**
     * Holds the last loaded list. Filtering reads it on an io thread, and it may be null if the
     * database returned nothing.
     */
    private List<Playlist> playlists;
    /**
     * An empty value means no filter. It changes only after the debounce, inside
     * onSearchQueryChanged.
     */
    private String searchQuery = "";

    private GreenDAOHelper dbHelper;
    private Context context;
    private PublishSubject<String> searchSubject;

    public PlaylistPresenter(Context context) {
        this.context = context;
        dbHelper = DataManager.getInstance().getGreenDAOHelper();

        subscribeSearch();
        // EventBus rejects a second registration of the same object, so each instance registers
        // here exactly once and must be released by detachView().
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Does nothing while no view is attached. Sort type and order are read from preferences on
     * every load; the tab also lists the built-in lists (true).
     */
    public void loadPlaylists(){
        if (getView() != null) {
            List<Playlist> playlists = dbHelper.getPlaylistList(
                    PreferenceHelper.getPlaylistSortType(context),
                    PreferenceHelper.getPlaylistSortOrder(context),
                    true);

            // A null or empty result skips this loop. Each playlist's song list is reset before
            // its preview songs are loaded by id.
            if (playlists != null && !playlists.isEmpty()) {
                for (Playlist playlist : playlists) {
                    playlist.resetSongList();
                    playlist.setSongAvatar(dbHelper.getASongListOfPlaylist(playlist.getId()));
                }
            }
            // The cache is replaced even with null, and a later filter then yields an empty list.
            this.playlists = playlists;

            // While a query is active, a reload goes through the filter so the view keeps showing
            // only matching playlists.
            if (searchQuery.isEmpty())
                getView().showPlaylists(playlists);
            else {
                searchPlaylists(searchQuery);
            }
        }
    }

    private void subscribeSearch() {
        searchSubject = PublishSubject.create();

        // debounce typed queries before filtering
        searchSubject
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchQueryChanged);
    }

    /**
     * The query is stored before filtering so that showSearchResults can discard results from
     * older queries.
     */
    private void onSearchQueryChanged(String query) {
        searchQuery = query;
        searchPlaylists(query);
    }

    /**
     * For example, typing "ro" and then "roc" within 300 ms passes only "roc" downstream.
     */
    public void search(String query) {
        searchSubject.onNext(query);
    }


    private void searchPlaylists(String query) {
        // Each call starts an independent stream whose subscription is not kept, so an earlier
        // search may finish after a later one.
        Observable.create((ObservableOnSubscribe<List<Playlist>>) emitter -> emitFilteredPlaylists(query, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filtered -> showSearchResults(query, filtered), error -> showSearchError(query, error));
    }

    /**
     * A playlist matches if its displayed name, lowercased either after UtilsLib.removeAccents or
     * raw, contains the lowercased query. An empty query matches every playlist. The emitter is
     * never completed.
     */
    private void emitFilteredPlaylists(String query, ObservableEmitter<List<Playlist>> emitter) {
        List<Playlist> result = new ArrayList<>();

        if (playlists != null && !playlists.isEmpty()) {
            for (Playlist playlist : playlists) {
                if (UtilsLib.removeAccents(playlist.getShowedPlaylistName()).toLowerCase().contains(query.toLowerCase())
                        || playlist.getShowedPlaylistName().toLowerCase().contains(query.toLowerCase())) {
                    result.add(playlist);
                }
            }
        }

        if (!emitter.isDisposed())
            emitter.onNext(result);
    }

    /**
     * A result is shown only if its query is still the current one; anything else is stale and
     * dropped.
     */
    private void showSearchResults(String query, List<Playlist> filtered) {
        if (getView() != null) {
            if (query.equals(searchQuery))
                getView().showPlaylists(filtered);
        }
    }

    /**
     * The error is logged and an empty list is shown, but only for the current query.
     */
    private void showSearchError(String query, Throwable error) {
        DebugLog.loge(error.getMessage());
        if (getView() != null) {
            if (query.equals(searchQuery))
                getView().showPlaylists(new ArrayList<>());
        }
    }

    /**
     * Posting PLAYLIST_LIST_CHANGED also reaches this presenter's own onMessageEvent, which
     * reloads the list.
     */
    public void createPlaylist(String playListName) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(playListName);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        dbHelper.savePlayList(playlist);
        EventBus.getDefault().post(new MessageEvent(EventType.PLAYLIST_LIST_CHANGED));
    }

    public boolean isPlaylistNameTaken(String name) {
        Playlist playlist = dbHelper.getPlaylistByName(name);
        // A name counts as taken only if its playlist is not the favorite one; matching the
        // favorite's name returns false.
        return playlist != null && !playlist.getFavorite();
    }

    /**
     * Delivered on the main thread, because loadPlaylists() updates the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == EventType.PLAYLIST_CHANGED
                || event.getType() == EventType.SONG_DELETED
                || event.getType() == EventType.PLAYLIST_LIST_CHANGED
                || event.getType() == EventType.PLAYLIST_SORT
                || event.getType() == EventType.SONG_LIST_CHANGED)
            loadPlaylists();
    }
}
