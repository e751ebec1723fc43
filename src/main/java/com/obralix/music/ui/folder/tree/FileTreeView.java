package com.obralix.music.ui.folder.tree;

import com.obralix.music.data.models.FileInfo;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

/**
 * The folder tree: told when the entries of a directory are loaded.
 */
public interface FileTreeView extends BaseView {
    void onFileListUpdated(String path, List<FileInfo> files);
}
