/*
 * Supplies the songs view with the library list, kept in the songs field, and filters it by title
 * as the user types. reloadSongs reads a sorted list from the DAO and drops short songs when the
 * preference asks. While a query is active, the list goes through searchSongs instead of being
 * shown whole. Typed queries pass through a debounced subject, are stored in query on the main
 * thread and filtered on an io thread, and results whose query is no longer current are dropped.
 * EventBus messages trigger reloads or single-song removals.
 */
package com.obralix.music.ui.songs;

import android.content.Context;

import com.obralix.music.actions.MediaScanner;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;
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

public class SongListPresenter extends BasePresenter<SongsView> implements MediaScanner.ScanListener {
    /**
     * Last list loaded by reloadSongs after the short-song filter, or the list left by a deletion;
     * filterByTitle reads it on an io thread while the main thread may replace it.
     */
    private List<Song> songs;
    private Context context;
    private GreenDAOHelper daoHelper;
    private MediaScanner scanner;

    /**
     * Last query applied after the debounce; the empty string means no filter, and deliverResults
     * and deliverError compare against it to spot stale results.
     */
    private String query = "";
    private PublishSubject<String> searchSubject;

    public SongListPresenter(Context context) {
        this.context = context;
        daoHelper = DataManager.getInstance().getGreenDAOHelper();
        // The subject must exist before search is called, and the EventBus registration stays
        // until detachView unregisters it.
        subscribeSearch();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Completing the subject ends the debounce subscription started in subscribeSearch.
        searchSubject.onComplete();
        searchSubject = null;
        EventBus.getDefault().unregister(this);
    }

    public void reloadSongs() {
        if (getView() != null) {
            // The DAO read runs on the calling thread, which is the main thread when reached from
            // onMessageEvent.
            songs = daoHelper.getSongList(PreferenceHelper.getSongSortType(context), PreferenceHelper.getSongSortOrder(context));
            // Short songs stay hidden while that setting is on.
            if (PreferenceHelper.isHideSongEnabled(context)) {
                List<Song> shown = new ArrayList<>();
                for (Song song : songs) {
                    // Only songs strictly longer than the threshold stay, so a song whose duration
                    // equals it is hidden too.
                    if (song.getDuration() > PreferenceHelper.getHideSongDuration(context)) shown.add(song);
                }
                songs = shown;
            }
            if (query.isEmpty())
                getView().showSongs(songs);
            else {
                // With an active query the list goes through the title filter, and the view is
                // updated later from deliverResults.
                searchSongs(query);
            }
        }
    }

    public void startScan() {
        // A scan already running is left alone; otherwise a fresh scanner reports to this
        // presenter through the ScanListener callbacks.
        if (scanner != null && scanner.isScanning()) return;

        scanner = new MediaScanner(context, this);
        scanner.startScan();
    }

    public void search(String query) {
        searchSubject.onNext(query);
    }

    // debounce the typed queries before filtering
    private void subscribeSearch() {
        searchSubject = PublishSubject.create();
        // Only the last value after 300 ms without a new one passes: typing a, ab, abc quickly
        // applies abc alone. Results are observed on the main thread, so query is written there.
        searchSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyQuery);
    }

    private void applyQuery(String query) {
        // Stored before filtering so deliverResults compares each result against the newest query.
        this.query = query;
        searchSongs(query);
    }

    private void searchSongs(String query) {
        // Filtering runs on an io thread and delivery on the main thread; each lambda captures the
        // query it was started for.
        Observable.create(
                (ObservableOnSubscribe<List<Song>>) emitter -> filterByTitle(query, emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                list -> deliverResults(query, list),
                error -> deliverError(query, error)
            );
    }

    private void filterByTitle(String query, ObservableEmitter<List<Song>> emitter) {
        // For a null or empty list nothing is emitted, so the view keeps what it shows.
        if (songs == null || songs.isEmpty()) return;

        List<Song> list = new ArrayList<>();

        for (Song song : songs) {
            // A song matches when its lowercased title, either after UtilsLib.removeAccents or
            // unchanged, contains the lowercased query; an empty query is contained in every
            // title, so clearing the search returns the whole list.
            if (UtilsLib.removeAccents(song.getTitle()).toLowerCase().contains(query.toLowerCase())
                    || song.getTitle().toLowerCase().contains(query.toLowerCase()))
                list.add(song);
        }
        if(!emitter.isDisposed())
            emitter.onNext(list);
    }

    // results of an outdated query are dropped
    private void deliverResults(String query, List<Song> list) {
        // Example: results for ab that land after abc was applied are discarded, because ab does
        // not equal the stored query.
        if (getView() != null && query.equals(this.query))
            getView().showSongs(list);
    }

    private void deliverError(String query, Throwable error) {
        DebugLog.loge(error.getMessage());
        if (getView() != null && query.equals(this.query))
            getView().showSongs(new ArrayList<>());
    }

    private void deleteSong(String songPath) {
        // Removal runs on an io thread, and the remaining list is handed to showSongs on the main
        // thread.
        Observable.create((ObservableOnSubscribe<List<Song>>) emitter -> removeSongByPath(songPath, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSongs, this::showError);
    }

    private void removeSongByPath(String songPath, ObservableEmitter<List<Song>> emitter) {
        if(songs == null || songs.isEmpty()) return;
        // A copy is changed, so a search filtering songs on another thread never sees it change.
        List<Song> left = new ArrayList<>(songs);
        for(Song song : left) {
            // Only the first song with this path is removed; the break also stops the for-each
            // before its iterator sees the changed list, which would throw
            // ConcurrentModificationException. With no match the copy is emitted unchanged.
            if(song.getData().equals(songPath)) {
                left.remove(song);
                break;
            }
        }
        if(!emitter.isDisposed())
            emitter.onNext(left);
    }

    private void showSongs(List<Song> list) {
        // The remaining list becomes the base for later searches.
        songs = list;
        // An active search filters what is left again; an empty list has nothing to filter.
        if (!query.isEmpty() && !list.isEmpty())
            searchSongs(query);
        else if(getView() != null)
            getView().showSongs(list);
    }

    private void showError(Throwable error) {
        DebugLog.loge(error.getMessage());
        if (getView() != null)
            getView().showSongs(new ArrayList<>());
    }

    /*** MediaScanner callback ***/

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onPathAdded(String pathAdded) {
        // Nothing
    }

    @Override
    public void onComplete(List<Song> paths) {
        // The scan changed the library: every list reloads, this one through onMessageEvent.
        if (getView() != null) getView().hideRefreshing();
        EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
    }

    /*** Event handler ***/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Both events reload from the DAO with the current sort preferences, while a deletion only
        // drops the song from the in-memory list without a DAO read.
        if (event.getType() == EventType.SONG_LIST_CHANGED
                || event.getType() == EventType.SONG_SORT) {
            reloadSongs();
        } else if (event.getType() == EventType.SONG_DELETED) {
            deleteSong(event.getPath());
        }
    }
}
