package com.obralix.music.ui.exclude.item;

import com.obralix.music.data.models.Folder;

/**
 * Row actions of FolderSelectAdapter: the row's exclude/include button and its info button.
 */
public interface FolderSelectListener {
    void onExcludeFolder(int position, Folder folder);

    void onShowSongs(int position, Folder folder);
}
