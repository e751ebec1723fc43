package com.obralix.music.ui.folder.list;

import android.view.View;

import com.obralix.music.data.models.Folder;

/**
 * Row callbacks of the folder list: a tap on the folder and a tap on its "more" button.
 */
public interface FolderItemListener {
    void onFolderClicked(Folder folder);

    void onFolderMoreClicked(View view, Folder folder, int position);
}
