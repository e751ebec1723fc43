package com.obralix.music.ui.folder.details;

import android.content.Context;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Folder;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Finds the library folder of a path for the folder details, again whenever songs or folders change.
 */
public class FolderDetailsPresenter extends BasePresenter<FolderDetailsView> {
    private String folderPath;

    public FolderDetailsPresenter(Context context) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the folder with this path, or null when the library has none (e.g. it was deleted).
     */
    public void loadFolder(String path) {
        folderPath = path;
        if (getView() == null) return;
        Folder found = null;
        for (Folder folder : DataManager.getInstance().getGreenDAOHelper().getFoldersList()) {
            if (folder.getPath().equals(path)) {
                found = folder;
                break;
            }
        }
        getView().showFolder(found);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getType()) {
            case SONG_SORT:
            case SONG_LIST_CHANGED:
            case SONG_DELETED:
            case FOLDER_CHANGED:
            case FOLDER_LIST_CHANGED:
                loadFolder(folderPath);
                break;
            default:
                break;
        }
    }
}
