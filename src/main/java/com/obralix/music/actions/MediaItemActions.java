/*
 * Carries out menu actions on albums, artists, playlists and folders. performAction sends delete
 * and rename to confirmation dialogs. Every other action goes to a per-type handler, which either
 * opens SongToPlaylistActivity or loads the item's songs and hands them to applySongAction for
 * playback, queueing, favorites, exclusion or sharing. Album loads, artist loads, renames, deletes
 * and favorite saves run on the io scheduler, and their results return on the main thread, where
 * toasts are shown and postChanged posts EventBus events. When an item needs document access, the
 * rename or delete is stored as a pending SongActionRunner on the hosting BaseActivity while
 * access is requested; the public renameItem and deleteItem skip that check.
 */
package com.obralix.music.actions;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Album;
import com.obralix.music.data.models.Artist;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.loader.FavoriteSongsLoader;
import com.obralix.music.pservices.loader.RecentSongsLoader;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.storage.DocumentUriUtils;
import com.obralix.music.utils.storage.FileOpResult;
import com.obralix.music.utils.storage.SongFileUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MediaItemActions {
    private final Context context;
    private final PendingSongPlayer itemHelper;
    /**
     * The progress dialog shown during a rename. At most one is kept, and it is set back to null
     * when hidden, so the next rename builds a fresh one.
     */
    MaterialDialog progressDialog;

    public MediaItemActions(Context context) {
        this.context = context;
        this.itemHelper = new PendingSongPlayer(context);
    }

    /**
     * Delete and rename are checked first because they apply to every item type. Other actions are
     * chosen by the object's type, and an object of any other type is ignored.
     */
    public void performAction(Object obj, MenuAction menuAction) {
        if (menuAction == MenuAction.DELETE) {
            confirmDelete(obj);
        } else if (menuAction == MenuAction.RENAME) {
            showRenameDialog(obj);
        } else {
            if (obj instanceof Album) {
                handleAlbumAction((Album) obj, menuAction);
            } else if (obj instanceof Artist) {
                handleArtistAction((Artist) obj, menuAction);
            } else if (obj instanceof Playlist) {
                handlePlaylistAction((Playlist) obj, menuAction);
            } else if (obj instanceof Folder) {
                handleFolderAction((Folder) obj, menuAction);
            }
        }
    }

    private void handleAlbumAction(Album album, MenuAction menuAction) {
        // Adding to a playlist only opens the picker screen, with the album name as an extra.
        // Every other action needs the album's songs.
        if (menuAction == MenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(this.context, SongToPlaylistActivity.class);
            intent.putExtra("ALBUM_NAME", album.getAlbumName());
            this.context.startActivity(intent);
            return;
        }
        // Songs load on an io thread and are delivered on the main thread. A load error is only
        // logged, so the menu action then does nothing.
        Observable.create((ObservableOnSubscribe<List<Song>>) emitter -> loadAlbumSongs(album, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onAlbumSongsLoaded(menuAction, list), throwable -> logAlbumError(throwable));
    }

    /**
     * Emits the album's songs, sorted by the user's song sort type and order. A null result
     * becomes an empty list, so applySongAction never receives null from here.
     */
    private void loadAlbumSongs(Album album, ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songListInAlbum = DataManager.getInstance().getGreenDAOHelper().getSongListInAlbum(album.getAlbumName(), PreferenceHelper.getSongSortType(this.context), PreferenceHelper.getSongSortOrder(this.context));
            if (songListInAlbum == null) {
                songListInAlbum = new ArrayList<>();
            }
            emitter.onNext(songListInAlbum);
        } catch (Exception e) {
            emitter.onError(e);
        }
        // This also runs after onError. RxJava ignores signals that follow a terminal one, so the
        // subscriber sees the error only once.
        emitter.onComplete();
    }

    private void onAlbumSongsLoaded(MenuAction menuAction, List<Song> list) {
        if (list != null) {
            // Album actions pass an empty playlist name.
            applySongAction(list, menuAction, "");
        }
    }

    private static void logAlbumError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    private void handleArtistAction(Artist artist, MenuAction menuAction) {
        // Follows the same flow as albums, keyed by the artist name.
        if (menuAction == MenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(this.context, SongToPlaylistActivity.class);
            intent.putExtra("ARTIST_NAME", artist.getArtistName());
            this.context.startActivity(intent);
            return;
        }
        Observable.create((ObservableOnSubscribe<List<Song>>) emitter -> loadArtistSongs(artist, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onArtistSongsLoaded(menuAction, list), throwable -> logArtistError(throwable));
    }

    private void loadArtistSongs(Artist artist, ObservableEmitter<List<Song>> emitter) {
        try {
            List<Song> songListOfArtist = DataManager.getInstance().getGreenDAOHelper().getSongListOfArtist(artist.getArtistName(), PreferenceHelper.getSongSortType(this.context), PreferenceHelper.getSongSortOrder(this.context));
            if (songListOfArtist == null) {
                songListOfArtist = new ArrayList<>();
            }
            emitter.onNext(songListOfArtist);
        } catch (Exception e) {
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onArtistSongsLoaded(MenuAction menuAction, List<Song> list) {
        if (list != null) {
            applySongAction(list, menuAction, "");
        }
    }

    private static void logArtistError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    /**
     * Unlike album and artist actions, playlist songs are read on the calling thread.
     */
    private void handlePlaylistAction(Playlist playlist, MenuAction menuAction) {
        if (menuAction == MenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(this.context, SongToPlaylistActivity.class);
            intent.putExtra("PLAYLIST_ID", playlist.getId());
            this.context.startActivity(intent);
            return;
        }
        playlist.resetSongList();
        List<Song> list = null;
        // Negative ids select built-in lists: -1 reads the history table, -2 reads
        // RecentSongsLoader and -3 reads FavoriteSongsLoader. Any other id reads the songs joined
        // to that playlist.
        if (playlist.getId() == -1) {
            list = DataManager.getInstance().getGreenDAOHelper().getSongListInHistory(PreferenceHelper.getSongSortType(this.context), PreferenceHelper.getSongSortOrder(this.context));
        } else if (playlist.getId() == -2) {
            list = RecentSongsLoader.getSongs(this.context);
        } else if (playlist.getId() == -3) {
            list = FavoriteSongsLoader.getSongs(this.context);
        } else if (playlist.getSongList() != null) {
            list = DataManager.getInstance().getGreenDAOHelper().getSongListOfPlaylist(playlist.getId(), PreferenceHelper.getSongSortType(this.context), PreferenceHelper.getSongSortOrder(this.context));
        }
        applySongAction(list, menuAction, playlist.getShowedPlaylistName());
    }

    private void handleFolderAction(Folder folder, MenuAction menuAction) {
        // Folder songs are read on the calling thread, and only when the folder's own song list is
        // non-null; otherwise the action does nothing.
        if (menuAction == MenuAction.ADD_TO_PLAY_LIST) {
            Intent intent = new Intent(this.context, SongToPlaylistActivity.class);
            intent.putExtra("FOLDER_ID", folder.getId());
            this.context.startActivity(intent);
        } else if (folder.getSongList() != null) {
            applySongAction(DataManager.getInstance().getGreenDAOHelper().getSongListInFolder(folder.getId(), PreferenceHelper.getSongSortType(this.context), PreferenceHelper.getSongSortOrder(this.context)), menuAction, "");
        }
    }

    private void showRenameDialog(Object obj) {
        // The title and the prefilled text are chosen by item type; an unknown type leaves both
        // empty.
        String title = "";
        String currentName = "";
        if (obj instanceof Album) {
            title = this.context.getString(R.string.rename_album_title);
            currentName = ((Album) obj).getAlbumName();
        } else if (obj instanceof Artist) {
            title = this.context.getString(R.string.rename_artist_title);
            currentName = ((Artist) obj).getArtistName();
        } else if (obj instanceof Playlist) {
            title = this.context.getString(R.string.rename_pl_title);
            currentName = ((Playlist) obj).getShowedPlaylistName();
        } else if (obj instanceof Folder) {
            title = this.context.getString(R.string.rename_folder_title);
            currentName = ((Folder) obj).getName();
        }
        // An effectively final copy for the positive-button lambda, which uses it to spot an
        // unchanged name.
        String originalName = currentName;
        // autoDismiss(false) keeps the dialog open after button presses, so an empty name can be
        // rejected with a toast while the user keeps editing; each handler dismisses the dialog
        // itself. cancelable(false) stops back or outside taps from closing it.
        new MaterialDialog.Builder(this.context).title(title).cancelable(false).inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES).input(this.context.getString(R.string.music), currentName, MediaItemActions::onRenameInput).negativeText(R.string.cancel).onNegative(this::onRenameCancelled).autoDismiss(false).positiveText(R.string.rename).onPositive((dialog, which) -> onRenameConfirmed(obj, originalName, dialog, which)).build().show();
    }

    /**
     * Nothing is done here; the name is read from the edit text when the rename button is pressed.
     */
    private static void onRenameInput(MaterialDialog dialog, CharSequence input) {
    }

    private void onRenameCancelled(MaterialDialog dialog, DialogAction which) {
        UtilsLib.hideKeyboard(this.context, dialog.getInputEditText());
        dialog.dismiss();
    }

    private void onRenameConfirmed(Object obj, String originalName, MaterialDialog dialog, DialogAction which) {
        // The input is trimmed, so "   " counts as empty and " Rock " matches an original name of
        // "Rock".
        String newName = dialog.getInputEditText().getText().toString().trim();
        if (newName.isEmpty()) {
            ToastUtils.showToast(this.context, R.string.item_name_empty);
        } else if (newName.equals(originalName)) {
            dialog.dismiss();
        } else {
            // Without document access the action is handed to the activity while access is requested
            if (DocumentUriUtils.needsDocumentAccess(this.context, obj)) {
                // If the context is not a BaseActivity, nothing is renamed, but the dialog still
                // closes below.
                if (this.context instanceof BaseActivity) {
                    ((BaseActivity) this.context).setPendingAction(new SongActionRunner(SongActionRunner.ActionType.RENAME, obj, newName));
                    DocumentUriUtils.requestDocumentAccess(this.context);
                }
            } else {
                renameItem(obj, newName);
            }
            // The keyboard is hidden before dismissing, so it does not stay up over the list.
            UtilsLib.hideKeyboard(this.context, dialog.getInputEditText());
            dialog.dismiss();
        }
    }

    public void renameItem(Object obj, String newName) {
        // Playlist names must be unique. A playlist rename stops with a toast when a playlist with
        // the new name exists; other types skip this lookup, which runs on the calling thread.
        if (!(obj instanceof Playlist) || DataManager.getInstance().getGreenDAOHelper().getPlaylistByName(newName) == null) {
            showProgressDialog();
            // performRename emits one Boolean. An exception counts as false, so both paths reach
            // onRenameFinished and hide the progress dialog.
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> performRename(obj, newName, emitter))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(success -> onRenameFinished(obj, success), throwable -> onRenameFinished(obj, false));
            return;
        }
        ToastUtils.showToast(this.context, R.string.playlist_already_exists);
    }

    private void performRename(Object obj, String newName, ObservableEmitter<Boolean> emitter) {
        boolean success;
        if (obj instanceof Album) {
            success = renameAlbum((Album) obj, newName);
        } else if (obj instanceof Artist) {
            success = renameArtist((Artist) obj, newName);
        } else if (obj instanceof Playlist) {
            Playlist playlist = (Playlist) obj;
            playlist.setPlaylistName(newName);
            success = DataManager.getInstance().getGreenDAOHelper().updatePlayList(playlist);
        } else {
            // An object of an unknown type counts as renamed.
            success = obj instanceof Folder ? renameFolder((Folder) obj, newName) : true;
        }
        emitter.onNext(success);
        emitter.onComplete();
    }

    private void onRenameFinished(Object obj, Boolean success) {
        hideProgressDialog();
        if (success) {
            // On success the lists are told to refresh through postChanged before the toast shows.
            postChanged(obj, false);
            if (obj instanceof Album) {
                ToastUtils.showToast(this.context, R.string.rename_album_ok);
            } else if (obj instanceof Artist) {
                ToastUtils.showToast(this.context, R.string.rename_artist_ok);
            } else if (obj instanceof Playlist) {
                ToastUtils.showToast(this.context, R.string.rename_pl_ok);
            } else if (obj instanceof Folder) {
                ToastUtils.showToast(this.context, R.string.rename_pl_folder);
            }
        } else if (obj instanceof Album) {
            ToastUtils.showToast(this.context, R.string.rename_album_error);
        } else if (obj instanceof Artist) {
            ToastUtils.showToast(this.context, R.string.rename_artist_error);
        } else if (obj instanceof Playlist) {
            ToastUtils.showToast(this.context, R.string.rename_pl_error);
        } else if (obj instanceof Folder) {
            ToastUtils.showToast(this.context, R.string.rename_pl_folder_error);
        }
    }

    /**
     * Sets the new album name on every song, but passes to the database update only the songs
     * whose file tags were written. For example, 10 songs with 3 failed writes update 7 rows and
     * the rename succeeds.
     */
    private boolean renameAlbum(Album album, String newName) {
        if (album != null) {
            List<Song> songListInAlbum = DataManager.getInstance().getGreenDAOHelper().getSongListInAlbum(album.getAlbumName(), SongSort.NAME, true);
            if (!(songListInAlbum == null || songListInAlbum.isEmpty())) {
                List<Song> list = new ArrayList<>();
                for (Song song : songListInAlbum) {
                    song.setAlbumName(newName);
                    if (SongFileUtils.writeTags(this.context, song)) {
                        list.add(song);
                    }
                }
                DataManager.getInstance().getGreenDAOHelper().updateSongs(list);
                // Fails only when no song's tags could be written, so nothing was renamed.
                return !list.isEmpty();
            }
        }
        // A null album, or an album with no songs, counts as renamed.
        return true;
    }

    /**
     * Works like renameAlbum but with the artist tag; it fails only when every tag write fails.
     */
    private boolean renameArtist(Artist artist, String newName) {
        if (artist != null) {
            List<Song> songListOfArtist = DataManager.getInstance().getGreenDAOHelper().getSongListOfArtist(artist.getArtistName(), SongSort.NAME, true);
            if (!(songListOfArtist == null || songListOfArtist.isEmpty())) {
                List<Song> list = new ArrayList<>();
                for (Song song : songListOfArtist) {
                    song.setArtistName(newName);
                    if (SongFileUtils.writeTags(this.context, song)) {
                        list.add(song);
                    }
                }
                DataManager.getInstance().getGreenDAOHelper().updateSongs(list);
                return !list.isEmpty();
            }
        }
        return true;
    }

    private boolean renameFolder(Folder folder, String newName) {
        if (folder != null) {
            String path = folder.getPath();
            // Replaces the last path segment: "/sdcard/Music/Old" with the name "New" gives
            // "/sdcard/Music/New". A path with no "/" gives just the new name, since lastIndexOf
            // returns -1 and the prefix is empty.
            String newPath = path.substring(0, path.lastIndexOf("/") + 1) + newName;
            // The directory is renamed on storage first; the folder and song rows change only
            // after that succeeds.
            FileOpResult result = DocumentUriUtils.renameFile(this.context, newName, folder.getPath());
            if (result.isSuccess()) {
                folder.setName(newName);
                folder.setPath(newPath);
                DataManager.getInstance().getGreenDAOHelper().updateFolder(folder);
                List<Song> songList = folder.getSongList();
                if (!(songList == null || songList.isEmpty())) {
                    for (Song song : songList) {
                        // Each song path is rebuilt from the new folder path and the song's file
                        // name, for example "/sdcard/Music/New/a.mp3".
                        song.setData(newPath + File.separator + song.getNameFile());
                        SongFileUtils.writeTags(this.context, song);
                    }
                    // The song rows and player queue are updated only when the folder has songs.
                    DataManager.getInstance().getGreenDAOHelper().updateSongs(songList);
                    MusicPlayer.refreshSongs(songList);
                }
            }
            return result.isSuccess();
        }
        // Unlike albums and artists, a null folder counts as a failed rename.
        return false;
    }

    private void confirmDelete(Object obj) {
        String message = "";
        if (obj instanceof Album) {
            message = this.context.getString(R.string.delete_album_title);
        } else if (obj instanceof Artist) {
            message = this.context.getString(R.string.delete_artist_title);
        } else if (obj instanceof Playlist) {
            message = this.context.getString(R.string.delete_pl_title);
        } else if (obj instanceof Folder) {
            message = this.context.getString(R.string.delete_folder_title);
        }
        // Unlike the rename dialog, this one closes on either button; deletion starts only from
        // the positive one.
        new MaterialDialog.Builder(this.context).content(message).negativeText(R.string.cancel).positiveText(R.string.delete).onPositive((dialog, which) -> onDeleteConfirmed(obj, dialog, which)).build().show();
    }

    private void onDeleteConfirmed(Object obj, MaterialDialog dialog, DialogAction which) {
        // Uses the same access check as rename: the delete waits as a pending SongActionRunner. If
        // the context is not a BaseActivity, nothing happens.
        if (DocumentUriUtils.needsDocumentAccess(this.context, obj)) {
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).setPendingAction(new SongActionRunner(SongActionRunner.ActionType.DELETE, obj));
                DocumentUriUtils.requestDocumentAccess(this.context);
            }
            return;
        }
        deleteItem(obj);
    }

    public void deleteItem(Object obj) {
        // Delete shows a wait message through the activity, while rename uses its own progress
        // dialog; the instanceof test already rules out null.
        if (this.context != null && (this.context instanceof BaseActivity)) {
            ((BaseActivity) this.context).showMessage(this.context.getString(R.string.wait_for_a_second));
        }
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> performDelete(obj, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> onDeleteFinished(obj, success), throwable -> onDeleteFinished(obj, false));
    }

    /**
     * Albums, artists and playlists are removed through the database helper only. Folders are
     * deleted on storage first, and their row is removed only if that succeeds.
     */
    private void performDelete(Object obj, ObservableEmitter<Boolean> emitter) {
        boolean success;
        if (obj instanceof Album) {
            success = DataManager.getInstance().getGreenDAOHelper().deleteAlbum(((Album) obj).getAlbumName());
        } else if (obj instanceof Artist) {
            success = DataManager.getInstance().getGreenDAOHelper().deleteArtist(((Artist) obj).getArtistName());
        } else if (obj instanceof Playlist) {
            success = DataManager.getInstance().getGreenDAOHelper().deletePlayList((Playlist) obj);
        } else if (obj instanceof Folder) {
            Folder folder = (Folder) obj;
            FileOpResult result = new DocumentUriUtils().deleteFile(this.context, new File(folder.getPath()));
            if (result.isSuccess()) {
                DataManager.getInstance().getGreenDAOHelper().deleteFolder(folder);
            }
            success = result.isSuccess();
        } else {
            // An object of an unknown type counts as deleted.
            success = true;
        }
        emitter.onNext(success);
        emitter.onComplete();
    }

    private void onDeleteFinished(Object obj, Boolean success) {
        // Closes the wait message shown by deleteItem before the result is reported.
        if (this.context != null && (this.context instanceof BaseActivity)) {
            ((BaseActivity) this.context).dismissMessage();
        }
        if (success) {
            postChanged(obj, true);
            if (obj instanceof Album) {
                ToastUtils.showToast(this.context, R.string.delete_album_ok);
            } else if (obj instanceof Artist) {
                ToastUtils.showToast(this.context, R.string.delete_artist_ok);
            } else if (obj instanceof Playlist) {
                ToastUtils.showToast(this.context, R.string.delete_pl_ok);
            } else if (obj instanceof Folder) {
                ToastUtils.showToast(this.context, R.string.delete_pl_folder);
            }
        } else if (obj instanceof Album) {
            ToastUtils.showToast(this.context, R.string.delete_album_error);
        } else if (obj instanceof Artist) {
            ToastUtils.showToast(this.context, R.string.delete_artist_error);
        } else if (obj instanceof Playlist) {
            ToastUtils.showToast(this.context, R.string.delete_pl_error);
        } else if (obj instanceof Folder) {
            ToastUtils.showToast(this.context, R.string.delete_pl_folder_error);
        }
    }

    /**
     * Tells the lists that an item was renamed or deleted: the album screens hear the album event
     * (with the album), the folder screens the folder event, the playlists PLAYLIST_LIST_CHANGED and
     * every song list (the artists too) SONG_LIST_CHANGED, since the songs' tags, paths or rows changed.
     */
    static void postChanged(Object obj, boolean deleted) {
        if (obj instanceof Album) {
            MessageEvent event = new MessageEvent(deleted ? EventType.ALBUM_DELETED : EventType.ALBUM_CHANGED);
            event.setData(obj);
            EventBus.getDefault().post(event);
        } else if (obj instanceof Folder) {
            EventBus.getDefault().post(new MessageEvent(deleted ? EventType.FOLDER_LIST_CHANGED : EventType.FOLDER_CHANGED));
        }
        EventBus.getDefault().post(new MessageEvent(obj instanceof Playlist ? EventType.PLAYLIST_LIST_CHANGED : EventType.SONG_LIST_CHANGED));
    }

    /**
     * Needs a non-null list, since isEmpty is called on it first. Only PLAY checks for an empty
     * list; every other action passes the list on as it is.
     */
    private void applySongAction(List<Song> list, MenuAction menuAction, String playlistName) {
        Song song;
        if (!list.isEmpty()) {
            song = list.get(0);
        } else {
            song = null;
        }
        if (menuAction == MenuAction.PLAY) {
            if (list.isEmpty()) {
                ToastUtils.showToast(this.context, R.string.item_no_result);
            } else {
                // Replaces the queue with the list and starts playback at index 0.
                MusicPlayer.openQueue(list, 0, true);
            }
        } else if (menuAction == MenuAction.PLAY_NEXT) {
            MusicPlayer.playNext(list);
        } else if (menuAction == MenuAction.ADD_TO_QUEUE) {
            MusicPlayer.addToQueue(list);
        } else if (menuAction == MenuAction.SHUFFLE_ALL) {
            MusicPlayer.openAndShuffleQueue(list, true);
        } else if (menuAction == MenuAction.ADD_TO_FAVORITES) {
            addToFavorites(list);
        } else if (menuAction == MenuAction.EXCLUDE) {
            DataManager.getInstance().getGreenDAOHelper().excludeSongs(list, false);
        } else if (menuAction == MenuAction.SHARE) {
            ToastUtils.shareSongs(this.context, list);
        }
    }

    private void addToFavorites(List<Song> list) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> saveToFavorites(list, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> onFavoritesAdded(success), throwable -> logFavoritesError(throwable));
    }

    /**
     * Creates the favorites playlist on first use, then adds a join only for songs not already in
     * it, so repeated adds make no duplicates. PLAYLIST_CHANGED, carrying the favorites id, is
     * posted from the io thread, and only when the list has songs.
     */
    private static void saveToFavorites(List<Song> list, ObservableEmitter<Boolean> emitter) {
        try {
            Playlist favoritesPlaylist = DataManager.getInstance().getGreenDAOHelper().getFavoritesPlaylist();
            if (favoritesPlaylist == null) {
                DataManager.getInstance().getGreenDAOHelper().saveFavoritesPlaylist();
                favoritesPlaylist = DataManager.getInstance().getGreenDAOHelper().getFavoritesPlaylist();
            }
            if (!(list == null || list.isEmpty())) {
                for (Song song : list) {
                    if (!DataManager.getInstance().getGreenDAOHelper().isExistSongInPlayList(song.getId(), favoritesPlaylist.getId())) {
                        JoinSongWithPlayList joinSongWithPlayList = new JoinSongWithPlayList();
                        joinSongWithPlayList.setPlaylistId(favoritesPlaylist.getId());
                        joinSongWithPlayList.setSongId(song.getId());
                        DataManager.getInstance().getGreenDAOHelper().saveJoin(joinSongWithPlayList);
                    }
                }
                MessageEvent messageEvent = new MessageEvent(EventType.PLAYLIST_CHANGED);
                messageEvent.setPlaylistId(favoritesPlaylist.getId());
                EventBus.getDefault().post(messageEvent);
            }
            // True is emitted even for a null or empty list, so the confirmation toast still
            // shows.
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onFavoritesAdded(Boolean added) {
        // The same toast shows whatever Boolean arrives; a failure goes to logFavoritesError
        // instead and shows nothing.
        ToastUtils.showToast(this.context, R.string.txt_favorite_song_added);
    }

    private static void logFavoritesError(Throwable error) {
        DebugLog.loge(error.getMessage());
    }

    private void showProgressDialog() {
        // A new dialog is built only when none is showing, so overlapping renames share the one on
        // screen.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = new MaterialDialog.Builder(this.context).content(R.string.wait_for_a_second).widgetColor(ContextCompat.getColor(this.context, R.color.colorPrimary)).progress(true, 100).build();
            this.progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Clearing the field after dismissing lets showProgressDialog build a new dialog next
        // time.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
}
