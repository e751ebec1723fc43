/*
 * Supplies the include-folders screen with the library's folders and excludes folders on request.
 * Folders are read from the database. When hiding short songs is enabled, they are filtered on an
 * I/O thread before they reach the view on the main thread. Exclusion removes each folder's songs
 * and marks the folders excluded in the background, then tells the view and posts a
 * song-list-changed event. The presenter listens for that event on the bus from its constructor
 * until detachView and reloads the list each time, including after its own exclusions.
 */
package com.obralix.music.ui.exclude.item.include;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.obralix.music.actions.MediaScanHelper;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IncludeFoldersPresenter extends BasePresenter<IncludeFoldersView> {

    private Context context;
    private GreenDAOHelper daoHelper;

    public IncludeFoldersPresenter(Context context) {
        this.context = context;
        this.daoHelper = DataManager.getInstance().getGreenDAOHelper();

        // This registration must be matched by the unregister in detachView, or the bus keeps this
        // presenter and goes on delivering events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();

        EventBus.getDefault().unregister(this);
    }

    public void loadIncludedFolders() {
        // With no attached view there is nothing to show, so no database read is done.
        if (getView() != null) {
            // The read happens on the calling thread; only the filtering path moves work off it.
            List<Folder> folders = daoHelper.getIncludeFolder();
            if (PreferenceHelper.isHideSongEnabled(context)) {
                filterFolders(folders);
            } else {
                getView().showFolders(folders);
            }
        }
    }

    public void filterFolders(List<Folder> folders) {
        // Filtering runs on an I/O thread, and the result is delivered on the main thread through
        // showFolders, which checks again that a view is still attached.
        Observable.create((ObservableOnSubscribe<List<Folder>>) emitter -> filterLongSongFolders(folders, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filteredFolders -> showFolders(filteredFolders));
    }

    // Keeps only folders that contain at least one song longer than the minimum duration
    private void filterLongSongFolders(List<Folder> folders, ObservableEmitter<List<Folder>> emitter) {
        List<Folder> filteredfolders = new ArrayList<>();
        for (Folder folder : folders) {
            for (Song song : folder.getSongList()) {
                // A song must be strictly longer than the threshold. With a threshold of 30000, a
                // folder holding songs of 30000 and 45000 stays, and one holding only a 30000 song
                // is dropped.
                if (song.getDuration() > PreferenceHelper.getHideSongDuration(context)) {
                    filteredfolders.add(folder);
                    // One long song is enough, and breaking here keeps the folder from being added
                    // twice.
                    break;
                }
            }
        }
        emitter.onNext(filteredfolders);
        emitter.onComplete();
    }

    private void showFolders(List<Folder> folders) {
        if (getView() != null) {
            getView().showFolders(folders);
        }
    }

    public void excludeFolders(List<Folder> folders) {
        // A null list does nothing; errors from the background work are only logged and the view
        // is not told.
        if (folders != null) {
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> excludeFoldersInBackground(folders, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFoldersExcluded,
                            IncludeFoldersPresenter::logError);
        }
    }

    private void excludeFoldersInBackground(List<Folder> folders, ObservableEmitter<Boolean> emitter) {
        for (Folder folder : folders) {
            // Every folder's songs are removed before the database marks the folders excluded.
            MediaScanHelper.removeFolderSongs(context, folder.getPath());
        }

        daoHelper.excludeFolders(folders, true);

        // The emitted value carries no result; the subscriber uses it only as a signal that the
        // work finished.
        emitter.onNext(true);
    }

    private void onFoldersExcluded(Boolean executed) {
        if (getView() != null) {
            getView().onExcludeComplete();
        }
        // The folder lists and the library lists reload
        EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
    }

    private static void logError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Delivered on the main thread, so the reload's view calls happen there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // This presenter also receives the event it posts in onFoldersExcluded, so every exclusion
        // reloads the included folders.
        if (event.getType() == EventType.SONG_LIST_CHANGED) {
            loadIncludedFolders();
        }
    }
}
