package com.obralix.music.ui.folder.tree;

import android.view.View;

import com.obralix.music.data.models.FileInfo;

/**
 * Row callbacks of the folder tree's directory and file rows.
 */
public interface FileItemListener {
    void onFileClick(View view, FileInfo file, int position);

    void onFileMoreClick(View view, FileInfo file, int position);
}
