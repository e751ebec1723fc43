/*
 * Presenter for the excluded-folders screen: it reads excluded folders from the database, can
 * filter them by song duration, and runs exclusion work off the main thread. Results reach the
 * view through ExcludeView on the main thread, and only while a view is attached. After each
 * exclusion it posts SONG_LIST_CHANGED on the event bus; because it is registered itself, this
 * makes it reload its own list. It registers in the constructor and unregisters in detachView, so
 * each instance must be detached.
 */
package com.obralix.music.ui.exclude.item.exclude;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.obralix.music.actions.MediaScanHelper;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.local.dao.GreenDAOHelper;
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

public class ExcludeFoldersPresenter  extends BasePresenter<ExcludeView>{
    private Context context;
    private GreenDAOHelper database;

    public ExcludeFoldersPresenter(Context context) {
        this.context = context;
        database = DataManager.getInstance().getGreenDAOHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     *  Load folders excluded from the database
     */
    public void loadExcludedFolders() {
        // The database is read on the calling thread. With hide-song enabled the result is
        // filtered in the background and shown later; otherwise it is shown at once.
        if (getView() != null) {
            final List<Folder> excludeFolderlist = database.getExcludeFolder();
            if (PreferenceHelper.isHideSongEnabled(context)) {
                filterFolders(excludeFolderlist);
            } else {
                getView().showFolders(excludeFolderlist);
            }
        }
    }

    public void filterFolders(List<Folder> folders) {
        Observable.create((ObservableOnSubscribe<List<Folder>>) emitter -> filterFoldersByDuration(folders, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((filteredFolders) -> showFolders(filteredFolders));
    }

    /**
     * Keeps a folder as soon as one of its songs is strictly longer than the hide threshold, and
     * drops folders with no songs. For example, with a threshold of 30 and durations 10 and 45,
     * the folder is kept at 45 and its remaining songs are skipped.
     */
    private void filterFoldersByDuration(List<Folder> folders, ObservableEmitter<List<Folder>> emitter) {
        List<Folder> result = new ArrayList<>();
        for (Folder folder : folders) {
            List<Song> songs = folder.getSongList();
            for (Song song : songs) {
                if (song.getDuration() > PreferenceHelper.getHideSongDuration(context)) {
                    result.add(folder);
                    break;
                }
            }
        }
        emitter.onNext(result);
        emitter.onComplete();
    }

    private void showFolders(List<Folder> folders) {
        // The view may be detached by the time the filter ends.
        if (getView() != null)
            getView().showFolders(folders);
    }

    /**
     *  Proceed to exclude folders from the list
     */
    public void excludeFolders(List<Folder> fList) {
        // A null list is ignored. The scan and database work run on an io thread, and the result
        // or error is handled on the main thread.
        if (fList != null)
            Observable
                    .create((ObservableOnSubscribe<Boolean>) emitter -> doExclude(fList, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((result) -> onExcludeDone(result),
                            (throwable) -> logError(throwable));
    }

    /**
     * Each folder is scanned first, and only then are the folders marked as no longer excluded in
     * the database.
     */
    private void doExclude(List<Folder> fList, ObservableEmitter<Boolean> emitter) {
        for (Folder folder : fList) {
            MediaScanHelper.scanFolder(context, folder.getPath());
        }
        database.excludeFolders(fList, false);
        emitter.onNext(true);
    }


    /**
     * The event posted here comes back to this presenter's onMessageEvent, which reloads the list,
     * so the screen refreshes after every exclusion.
     */
    private void onExcludeDone(Boolean result) {
        if (getView() != null) {
            getView().onExcludeComplete();
        }
        // The folder lists and the library lists reload
        EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
    }

    private static void logError(Throwable e) {
        // Only the message is logged; the error is otherwise dropped.
        DebugLog.loge(e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == EventType.SONG_LIST_CHANGED) {
            loadExcludedFolders();
        }
    }


}
