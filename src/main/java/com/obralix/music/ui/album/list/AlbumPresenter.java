/*
 * loadAlbums reads every song on an io thread, groups them into albums and sorts them, then on the
 * main thread stores the result and shows it filtered by the current query. searchAlbums pushes
 * text into a subject; its debounced output arrives on the main thread, replaces the query and
 * refilters the stored albums without touching the database. EventBus events for song, album and
 * sort changes trigger a reload. Registration happens in the constructor and is undone in
 * detachView.
 */
package com.obralix.music.ui.album.list;

import android.content.Context;

import com.obralix.music.actions.LibraryGrouper;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Groups the library's songs into albums (LibraryGrouper), sorts them by the album sort setting and
 * filters them by the last search text.
 */
public class AlbumPresenter extends BasePresenter<AlbumView> {
    private final Context context;
    /**
     * Last loaded albums, replaced as a whole on each load; filter reads from here.
     */
    private List<Album> albums = new ArrayList<>();
    /**
     * Starts empty so the first load shows every album.
     */
    private String query = "";
    private final PublishSubject<String> searchSubject = PublishSubject.create();

    public AlbumPresenter(Context context) {
        this.context = context;
        // typed queries are debounced before filtering
        searchSubject.debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyQuery);
        // Events can arrive before a view is attached; loadAlbums returns early without one, and
        // the GRID_VIEWS branch checks getView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadAlbums() {
        if (getView() == null) return;
        Observable.fromCallable(() -> DataManager.getInstance().getGreenDAOHelper().getSongList())
                .flatMap(LibraryGrouper::getAlbums)
                .map(this::sortAlbums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAlbumsLoaded, this::showError);
    }

    public void searchAlbums(String text) {
        searchSubject.onNext(text);
    }

    private List<Album> sortAlbums(List<Album> list) {
        // Any sort type other than ARTIST sorts by album name.
        boolean byArtist = PreferenceHelper.getAlbumSortType(context) == SongSort.ARTIST;
        // String.valueOf turns a null album info into the text "null", so compareToIgnoreCase gets
        // a string to compare.
        Comparator<Album> comparator = (a, b) -> byArtist
                ? String.valueOf(a.getAlbumInfo()).compareToIgnoreCase(String.valueOf(b.getAlbumInfo()))
                : a.getAlbumName().compareToIgnoreCase(b.getAlbumName());
        // A true sort order keeps the comparator and false reverses it, so with false "Zebra"
        // comes before "Abba".
        Collections.sort(list, PreferenceHelper.getAlbumSortOrder(context) ? comparator : Collections.reverseOrder(comparator));
        return list;
    }

    private void onAlbumsLoaded(List<Album> list) {
        albums = list;
        // The current query is applied again, so a reload keeps showing the search results.
        if (getView() != null) getView().showAlbums(filter(query));
    }

    private void applyQuery(String text) {
        query = text;
        if (getView() != null) getView().showAlbums(filter(text));
    }

    // Album names containing the text, ignoring case and accents; all albums for an empty text.
    private List<Album> filter(String text) {
        // Returns the stored list itself, not a copy.
        if (text.isEmpty()) return albums;
        String lower = text.toLowerCase();
        List<Album> result = new ArrayList<>();
        for (Album album : albums) {
            // Only the query is lowercased, so "beyonce" matches "Beyoncé" through the accent-free
            // test and "beyoncé" matches through the second test.
            if (UtilsLib.removeAccents(album.getAlbumName()).toLowerCase().contains(lower)
                    || album.getAlbumName().toLowerCase().contains(lower)) {
                result.add(album);
            }
        }
        return result;
    }

    private void showError(Throwable error) {
        DebugLog.loge(error);
        // The view gets an empty list, while albums keeps its previous content.
        if (getView() != null) getView().showAlbums(new ArrayList<>());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getType()) {
            case GRID_VIEWS:
                // the grid/list switch of the settings
                if (getView() != null) getView().updateLayoutMode(PreferenceHelper.isAlbumGridMode(context));
                break;
            case SONG_LIST_CHANGED:
            case SONG_DELETED:
            case ALBUM_CHANGED:
            case ALBUM_DELETED:
            // Sorting happens inside the load chain, so a sort change needs a full reload.
            case ALBUM_SORT:
                loadAlbums();
                break;
            default:
                break;
        }
    }
}
