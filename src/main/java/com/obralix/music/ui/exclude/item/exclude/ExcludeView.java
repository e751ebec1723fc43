/*
 * Callbacks the excluded-folders presenter uses to show a folder list and to report that an
 * exclusion has finished.
 */
package com.obralix.music.ui.exclude.item.exclude;

import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface ExcludeView extends BaseView{
    void showFolders(List<Folder> folders);

    void onExcludeComplete();
}
