package com.obralix.music.ui.folder.details;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseView;
import com.obralix.music.ui.songs.SongClickListener;

/**
 * The songs of one folder; it also receives the song rows' taps.
 */
public interface FolderDetailsView extends BaseView, SongClickListener {
    // folder is null when no folder has the path
    void showFolder(Folder folder);
}
