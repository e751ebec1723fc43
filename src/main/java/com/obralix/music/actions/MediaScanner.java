/*
 * Builds the app's song list from the Android media store and reports progress and the result to a
 * ScanListener. startScan loads songs from the media store alongside the database helper's
 * scanAndDeleteSongsDoestNotExist call, runs both on an io thread and delivers the list on the
 * main thread. rescan instead pairs the media store list with a walk of external storage and the
 * SD card. It asks the system media scanner to index files the store lacks, and it falls back to
 * startScan when the two counts differ. Results and errors both end in notifyScanComplete, which
 * clears the scanning flag and hands the songs, or an empty list, to the listener.
 */
package com.obralix.music.actions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.storage.DocumentUriUtils;
import com.obralix.music.utils.storage.SongFileUtils;
import com.utility.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

/**
 * Responsible for scanning devices for music and storing it on a {@link Song} list
 */

public class MediaScanner {

    private final Context context;
    private final ScanListener listener;
    /**
     * Set when a scan starts and cleared only in notifyScanComplete; volatile so a read on any
     * thread sees the latest value.
     */
    private volatile boolean scanning = false;

    public MediaScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScan() {
        scanning = true;
        DebugLog.loge("Start");
        if (listener != null)
            listener.onScanStarted();

        // subscribeOn subscribes both sources on one io thread, one after the other, since each
        // emits synchronously on subscribe. observeOn then moves the result to the main thread.
        Observable.zip(querySongsObservable(), cleanMissingSongsObservable(), MediaScanner::keepList).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSongsScanned, this::onSongsError);
    }

    /**
     * Zip combiner that waits for the database cleanup to finish but passes on only the song list.
     */
    private static List<Song> keepList(List<Song> list, Boolean isDeleted) {
        return list;
    }

    private void onSongsScanned(List<Song> songs) {
        notifyScanComplete(songs);
    }

    private void onSongsError(Throwable error) {
        ToastUtils.showToast(context, error.getMessage());
        notifyScanComplete(new ArrayList<>());
    }

    public void rescan() {
        scanning = true;
        DebugLog.loge("Start");
        if (listener != null)
            listener.onScanStarted();

        // Zipping means reconcileFiles runs only after both the media store query and the
        // directory walk have finished.
        Observable.zip(querySongsObservable(), findMediaPathsObservable(), this::reconcileFiles).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onScanEnd, this::onScanError);
    }

    /**
     * Worked case: the media store lists 10 songs and the walk finds 12 audio files. The 2 paths
     * missing from the store go to the media scanner, and since 12 differs from 10 an empty list
     * is returned, which makes onScanEnd start a full scan. Only the counts are compared, so equal
     * counts return the songs unchanged.
     */
    private List<Song> reconcileFiles(List<Song> songs, List<String> mediaFiles) {

        if (songs != null) {
            List<String> songFiles = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                songFiles.add(songs.get(i).getData());
            }
            for (int i = 0; i < mediaFiles.size(); i++) {
                if (!songFiles.contains(mediaFiles.get(i))) {
                    // The file is on storage but not in the media store: ask the media scanner to add it.
                    DebugLog.logd("tellAndroidAboutFile:\n" + mediaFiles.get(i));
                    SongFileUtils.notifyMediaScanner(context, mediaFiles.get(i));
                }
            }
        }

        if (songs == null || mediaFiles.size() != songs.size()) {
            return new ArrayList<>();
        }

        return songs;
    }

    private void onScanEnd(List<Song> data) {
        // An empty list here means the counts differed or the store had no songs, so a full
        // startScan follows instead of completing.
        DebugLog.loge("End Scan - shouldRescanMusic: " + data.isEmpty());
        if (data.isEmpty()) {
            startScan();
        } else {
            notifyScanComplete(data);
        }
    }

    private void onScanError(Throwable error) {
        ToastUtils.showToast(context, error.getMessage());
        notifyScanComplete(new ArrayList<>());
    }

    private Observable<List<Song>> querySongsObservable() {
        return Observable.create(this::loadSongs);
    }

    private void loadSongs(ObservableEmitter<List<Song>> observer) {
        List<Song> songs = loadSongsFromMediaStore();
        if (!observer.isDisposed()) {
            observer.onNext(songs);
            observer.onComplete();
        }
    }

    private Observable<Boolean> cleanMissingSongsObservable() {
        return Observable.create(MediaScanner::deleteMissingSongs);
    }

    private static void deleteMissingSongs(ObservableEmitter<Boolean> observer) {
        DataManager.getInstance().getGreenDAOHelper().scanAndDeleteSongsDoestNotExist();
        if (!observer.isDisposed()) {
            observer.onNext(true);
            observer.onComplete();
        }
    }

    private Observable<List<String>> findMediaPathsObservable() {
        return Observable.create(this::scanFiles);
    }

    /**
     * Walks external storage first, then the SD card when a path is known. A failure is logged,
     * and the paths already collected are still emitted.
     */
    private void scanFiles(ObservableEmitter<List<String>> observer) {
        ArrayList<String> files = new ArrayList<>();
        try {
            File extBase = Environment.getExternalStorageDirectory();
            String sdcardpath = DocumentUriUtils.getSdCardPath(context);

            scanDirectory(extBase, files);
            if (sdcardpath != null && !sdcardpath.isEmpty()) {
                scanDirectory(new File(sdcardpath), files);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        if (!observer.isDisposed()) {
            observer.onNext(files);
            observer.onComplete();
        }
    }

    /**
     * Collects audio file paths under directory into files, depth first. listFiles is called for
     * the filter's side effects: the filter recurses into subfolders and appends matches, and the
     * returned array is dropped. Progress is posted to the UI thread only when the context is an
     * Activity.
     */
    public void scanDirectory(File directory, List<String> files) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> reportScanningPath(directory));
        }

        FilenameFilter audioFileFilter = (d, name) -> {
            StringBuilder filePath = new StringBuilder();
            filePath.append(d.getAbsolutePath() + "/").append(name);
            // An entry is rejected when its parent folder is unreadable, hidden, named with a
            // leading dot or holds a .nomedia file. It is also rejected when its path has a
            // segment starting with a dot or an /Android/ segment, or ends in /Android. For
            // example /sdcard/Music/.cache/a.mp3 fails the "/." test.
            if (d.canRead() && !d.isHidden() && !filePath.toString().contains("/.")
                    && !filePath.toString().contains("/Android/") && !filePath.toString().endsWith("/Android") && !isHiddenDirectory(d)) {

                File f = new File(d, name);
                if (f.isDirectory()) {
                    scanDirectory(f, files);
                } else {
                    String filename = name.toLowerCase();
                    if (DocumentUriUtils.isAudioFile(filename)) {
                        files.add(f.getPath());
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(() -> reportFoundFile(f));
                        }
                    }
                }
                return true;
            }
            return false;
        };

        try {
            directory.listFiles(audioFileFilter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void reportScanningPath(File directory) {
        if (listener != null)
            listener.onPathAdded(directory.getAbsolutePath());
    }

    private void reportFoundFile(File file) {
        if (listener != null)
            listener.onPathAdded(file.getPath());
    }

    /**
     * True for a directory whose name starts with a dot or that contains a .nomedia file; any
     * exception counts as not hidden.
     */
    public boolean isHiddenDirectory(File d) {
        try {
            if (d.getName().startsWith(".")) {
                return true;
            }

            //Check for .nomedia file.
            File nomediafile = new File(d, ".nomedia");
            if (nomediafile.exists()) {
                return true;
            }

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Clears the scanning flag before calling the listener. If onComplete throws, it is called
     * once more with an empty list, and a failure in that second call is not caught.
     */
    protected void notifyScanComplete(List<Song> songs) {
        DebugLog.loge("End");
        scanning = false;
        try {
            if (listener != null)
                listener.onComplete(songs);
        } catch (Exception e) {
            DebugLog.loge(e);
            if (listener != null)
                listener.onComplete(new ArrayList<>());
        }
    }

    /**
     * Retrieve a list of all songs on a device
     *
     * @return a list of all songs on the SD card
     */
    private List<Song> loadSongsFromMediaStore() {
        // Without a context there is no resolver, so null is returned before any database change.
        if (context == null) {
            return null;
        }

        ContentResolver musicResolver = context.getContentResolver();
        List<Song> songList = new ArrayList<>();
        List<Folder> folders = new ArrayList<>();

        // Every folder row is dropped before the query and rebuilt below from song paths, so a
        // failure later in the scan can leave fewer folders than before.
        DataManager.getInstance().getGreenDAOHelper().deleteAllFolders();
        try {
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The cursor is read by position, 0 for _ID through 10 for ARTIST, so adding or moving
            // a column means changing the getters below too.
            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.TRACK,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DATE_MODIFIED,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ARTIST
            };

            Cursor musicCursor = musicResolver.query(musicUri, projection, null, null, null);
            DebugLog.loge("Start");
            if (musicCursor != null) {
                // Paths of the folders the user excluded
                List<String> excludedPaths = MediaScanHelper.getExcludedPaths(context);
                musicCursor.moveToFirst();
                while (!musicCursor.isAfterLast()) {
                    try {
                        int thisId = musicCursor.getInt(0);
                        String thisTitle = musicCursor.getString(1);
                        int thisTrack = musicCursor.getInt(2);
                        int thisYear = musicCursor.getInt(3);
                        long thisDuration = musicCursor.getLong(4);
                        String thisData = musicCursor.getString(5);
                        long thisDateAdded = musicCursor.getLong(6);
                        int thisAlbumId = musicCursor.getInt(7);
                        String thisAlbum = musicCursor.getString(8);
                        int thisArtistId = musicCursor.getInt(9);
                        String thisArtist = musicCursor.getString(10);

                        Song song;
                        File recordFile = new File(thisData);

                        // Rows whose file no longer exists are logged and left out of the list.
                        if (recordFile.exists()) {
                            try {
                                // Take the title from the file name instead of the media store
                                if (DocumentUriUtils.isTitleFromFileName(context, thisData)) {
                                    // A file name without a dot makes substring throw. The catch
                                    // below then keeps the media store title and also skips the
                                    // duration read.
                                    String fileNameWithoutExt = recordFile.getName().substring(0, recordFile.getName().lastIndexOf("."));
                                    thisTitle = fileNameWithoutExt;
                                }
                                // AudioFileIO.read can crash by some errors.
                                AudioFile audioFile = AudioFileIO.read(recordFile);
                                // getTrackLength gives seconds, so 215 becomes 215000 ms. If
                                // reading the file fails, the media store duration is kept.
                                AudioHeader audioHeader = audioFile.getAudioHeader();
                                // Read duration from Audio Header
                                thisDuration = audioHeader.getTrackLength() * 1000; // get duration in ms
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            song = new Song(thisId, thisTitle, thisTrack, thisYear,
                                    thisDuration, thisData, thisDateAdded, thisAlbumId,
                                    thisAlbum == null ? "<unknown>" : thisAlbum,
                                    thisArtistId,
                                    thisArtist == null ? "<unknown>" : thisArtist);
                            try {
                                File songFolder = new File(thisData).getParentFile();
                                // Exclusion is an exact match on the song's parent folder path, so
                                // this check does not exclude songs in subfolders of an excluded
                                // folder.
                                if (excludedPaths.contains(songFolder.getPath())) {
                                    song.setExclude(true);
                                }
                                // A folder not yet in this scan's list is saved first, and its id
                                // is read only after saveFolder. The id is then set on the song,
                                // and the folder is kept in folders so later songs from the same
                                // folder can match it.
                                if (songFolder.exists() && !ToastUtils.containsFolder(songFolder.getPath(), folders, song)) {
                                    Folder newFolder = new Folder(songFolder.getName(), songFolder.getPath(), songFolder.lastModified());
                                    DataManager.getInstance().getGreenDAOHelper().saveFolder(newFolder);
                                    song.setFolderId(newFolder.getId());
                                    folders.add(newFolder);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // add song to list
                            songList.add(song);
                        } else {
                            DebugLog.loge("Path not exist: " + thisData);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Advancing sits outside the per-row try, so a row that throws is skipped
                    // rather than read again.
                    musicCursor.moveToNext();
                }
                musicCursor.close();
            }
            DataManager.getInstance().getGreenDAOHelper().saveSongs(songList);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return songList;
    }

    /**
     * onPathAdded receives both the directories being entered and the audio files found;
     * onComplete gets an empty list after an error.
     */
    public interface ScanListener {
        void onScanStarted();

        void onPathAdded(String fileAdded);

        void onComplete(List<Song> songs);
    }

}
