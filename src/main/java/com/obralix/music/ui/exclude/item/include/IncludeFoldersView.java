/*
 * Callbacks the include-folders presenter uses to hand the fragment a folder list and to report a
 * finished exclusion.
 */
package com.obralix.music.ui.exclude.item.include;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface IncludeFoldersView extends BaseView {
    void showFolders(List<Folder> folders);

    void onExcludeComplete();
}
