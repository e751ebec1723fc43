/*
 * Loads the folder list for a FolderView and reloads it whenever EventBus posts a folder or song
 * change. When the hide-song preference is on, folders are filtered on an io thread to those with
 * at least one song longer than the set duration, and the result is delivered on the main thread.
 * Otherwise the database list goes to the view at once. The presenter registers on EventBus when
 * it is constructed and stays registered until detachView unregisters it.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;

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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderListPresenter extends BasePresenter<FolderView> {

    private Context context;
    private GreenDAOHelper daoHelper;

    public FolderListPresenter(Context context) {
        this.context = context;
        this.daoHelper = DataManager.getInstance().getGreenDAOHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void loadFolders() {
        // Without an attached view the call does nothing, including loads that events trigger.
        if (getView() != null) {
            List<Folder> folders = daoHelper.getFoldersList();
            if (PreferenceHelper.isHideSongEnabled(context)) {
                filterFolders(folders);
            } else {
                getView().onFoldersLoaded(folders);
            }
        }
    }

    public void filterFolders(List<Folder> folders) {
        Observable.create((ObservableOnSubscribe<List<Folder>>) emitter -> filterFoldersInBackground(folders, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliverFolders, error -> showError(folders, error));

    }

    private void filterFoldersInBackground(List<Folder> folders, ObservableEmitter<List<Folder>> emitter) {
        // A folder is kept if any of its songs has a duration strictly greater than the threshold,
        // and break stops at the first match so the folder is added once. With a threshold of 30,
        // songs of 10 and 45 keep the folder, while songs of 10 and 30 drop it.
        List<Folder> filteredFolders = new ArrayList<>();
        for (Folder folder : folders) {
            folder.resetSongList();
            for (Song song : folder.getSongList()) {
                if (song.getDuration() > PreferenceHelper.getHideSongDuration(context)) {
                    filteredFolders.add(folder);
                    break;
                }
            }
        }
        emitter.onNext(filteredFolders);
        emitter.onComplete();
    }

    private void deliverFolders(List<Folder> filteredFolders) {
        // The view may have been detached while filtering ran in the background; in that case the
        // result is dropped.
        if (getView() != null)
            getView().onFoldersLoaded(filteredFolders);
    }

    // A failed filter shows the folders unfiltered.
    private void showError(List<Folder> folders, Throwable error) {
        DebugLog.loge(error);
        deliverFolders(folders);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Handlers run on the main thread, so each listed event reloads the folders there. Other
        // event types are ignored.
        if (messageEvent.getType() == EventType.FOLDER_LIST_CHANGED
                ||  messageEvent.getType() == EventType.FOLDER_SORT) {
            loadFolders();
        } else if (messageEvent.getType() == EventType.FOLDER_CHANGED
                || messageEvent.getType() == EventType.SONG_LIST_CHANGED) {
            loadFolders();
        }
    }
}
