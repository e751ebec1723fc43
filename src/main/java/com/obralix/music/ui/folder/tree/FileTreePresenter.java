/*
 * Lists one directory for the folder tree on an I/O thread and delivers the result on the main
 * thread. loadFiles stores the requested path before starting, so onFilesLoaded can drop a result
 * whose path is no longer current. Only an accepted result replaces files and reaches the view.
 */
package com.obralix.music.ui.folder.tree;

import android.content.Context;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.FileInfo;
import com.obralix.music.utils.storage.DocumentUriUtils;
import com.obralix.music.ui.base.BasePresenter;
import com.utility.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists a directory for the folder tree: its subfolders, then its audio files, each group by name;
 * an audio file the library knows carries its song. "/" lists the storage roots.
 */
public class FileTreePresenter extends BasePresenter<FileTreeView> {
    private final Context context;
    /**
     * The last accepted listing; getFiles hands out this list itself.
     */
    private List<FileInfo> files = new ArrayList<>();
    private String currentPath;

    public FileTreePresenter(Context context) {
        this.context = context;
    }

    public List<FileInfo> getFiles() {
        return files;
    }

    public void loadFiles(String path) {
        currentPath = path;
        // Errors are only logged, so the view keeps its previous list.
        Observable.fromCallable(() -> listFiles(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onFilesLoaded(path, list), error -> DebugLog.loge(error));
    }

    private void onFilesLoaded(String path, List<FileInfo> list) {
        // a later request wins
        if (!path.equals(currentPath)) return;
        files = list;
        if (getView() != null) getView().onFileListUpdated(path, list);
    }

    List<FileInfo> listFiles(String path) {
        List<FileInfo> folders = new ArrayList<>();
        List<FileInfo> audioFiles = new ArrayList<>();
        // The virtual root lists the internal storage and SD card paths that exist as directories,
        // each named by its full path.
        if ("/".equals(path)) {
            addRoot(folders, DocumentUriUtils.getInternalStoragePath());
            addRoot(folders, DocumentUriUtils.getSdCardPath(context));
            return folders;
        }
        File[] entries = new File(path).listFiles();
        // listFiles returns null for an unreadable or missing directory, which leaves the result
        // empty.
        if (entries != null) {
            for (File entry : entries) {
                FileInfo info = new FileInfo(entry.getAbsolutePath(), entry.getName());
                if (entry.isDirectory()) {
                    info.isDirectory = true;
                    folders.add(info);
                } else if (DocumentUriUtils.isAudioFile(entry.getName())) {
                    // One library lookup by path for each audio file.
                    info.song = DataManager.getInstance().getGreenDAOHelper().getSongByPath(info.getPath());
                    audioFiles.add(info);
                }
            }
        }
        // Case-insensitive by name; folders come before audio files, and other files are left out.
        Comparator<FileInfo> byName = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
        Collections.sort(folders, byName);
        Collections.sort(audioFiles, byName);
        folders.addAll(audioFiles);
        return folders;
    }

    private static void addRoot(List<FileInfo> roots, String rootPath) {
        if (rootPath != null && new File(rootPath).isDirectory()) {
            FileInfo root = new FileInfo(rootPath, rootPath);
            root.isDirectory = true;
            roots.add(root);
        }
    }
}
