package com.obralix.music.ui.folder.list;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

/**
 * The folders tab: shows the loaded folders.
 */
public interface FolderView extends BaseView, FolderItemListener {
    void onFoldersLoaded(List<Folder> folders);
}
