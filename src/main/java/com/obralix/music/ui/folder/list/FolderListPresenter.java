package com.obralix.music.ui.folder.list;

import a.a.g_2;
import a.a.h_2;
import a.a.i_2;

import android.content.Context;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads folders for a FolderView and reloads them on folder or song change events, which are
 * delivered on the main thread.
 */
public class FolderListPresenter extends BasePresenter<FolderView> {

    private Context context;
    private GreenDAOHelper daoHelper;

    public FolderListPresenter(Context context) {
        this.context = context;
        this.daoHelper = DataManager.getInstance().getGreenDAOHelper();
        // Registered on creation. onDestroy must run, or the event bus keeps a reference to this
        // presenter and its context.
        EventBus.a().a(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.a().b(this);
    }

    public void loadFolders() {
        // Nothing is loaded while no view is attached.
        if (getView() != null) {
            List<Folder> folders = daoHelper.getFoldersList();
            // With filtering off, the full list is delivered synchronously. With filtering on, it
            // is delivered later through the chain below.
            if (PreferenceHelper.isHideSongEnabled(context)) {
                filterFolders(folders);
            } else {
                getView().onFoldersLoaded(folders);
            }
        }
    }

    public void filterFolders(List<Folder> folders) {
        g_2.a((i_2<List>) emitter -> filterFoldersInBackground(folders, emitter))
                .b(a.a.i.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a((a.a.d.d<List>) this::deliverFolders);

    }

    private void filterFoldersInBackground(List folders, h_2 emitter) {
        List<Folder> filteredFolders = new ArrayList<>();
        for (Folder folder : (List<Folder>) folders) {
            // resetSongList is called for each folder before its songs are read.
            folder.resetSongList();
            for (Song song : folder.getSongList()) {
                // A folder is kept if at least one song is strictly longer than the minimum. For
                // example, with a minimum of 30000, a folder whose longest song is exactly 30000
                // is dropped.
                if (song.getDuration() > PreferenceHelper.getHideSongDuration(context)) {
                    filteredFolders.add(folder);
                    break;
                }
            }
        }
        // Emits exactly one list and then completes.
        emitter.a(filteredFolders);
        emitter.H_();
    }

    private void deliverFolders(List filteredFolders) {
        getView().onFoldersLoaded(filteredFolders);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getType() == EventType.FOLDER_LIST_CHANGED
                ||  messageEvent.getType() == EventType.FOLDER_SORT) {
            // Both event groups lead to the same full reload.
            loadFolders();
        } else if (messageEvent.getType() == EventType.FOLDER_CHANGED
                || messageEvent.getType() == EventType.SONG_LIST_CHANGED) {
            loadFolders();
        }
    }
}
