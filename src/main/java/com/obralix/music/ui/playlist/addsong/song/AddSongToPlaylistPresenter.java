/*
 * Lets the user put a chosen set of songs into one or more existing playlists, or create a new
 * playlist first. loadSongsFromBundle reads one source (a song, an album, an artist, a playlist or
 * a folder) into songsToAdd and builds the screen title. addSongsToPlaylists then writes a join
 * row for each missing song and playlist pair, and posts a PLAYLIST_CHANGED event per playlist.
 * The presenter registers with the default EventBus when built and unregisters in detachView.
 * While registered, it reloads the playlist list on every playlist or list change, including the
 * changes it posts itself.
 */
package com.obralix.music.ui.playlist.addsong.song;

import android.content.Context;
import android.os.Bundle;

import com.obralix.music.BaseApplication;
import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.pservices.loader.FavoriteSongsLoader;
import com.obralix.music.pservices.loader.RecentSongsLoader;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.ui.settings.LanguageContextHelper;
import com.obralix.music.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddSongToPlaylistPresenter extends BasePresenter<SongToPlaylistView> {
  private GreenDAOHelper dataHelper;
  private Context context;
  /**
   * Filled by loadSongsFromBundle and read by addSongsToPlaylists. The code only appends to it, so
   * it must be filled before playlists are picked.
   */
  private List<Song> songsToAdd = new ArrayList<>();

  public AddSongToPlaylistPresenter(Context context) {
    this.context = context;
    dataHelper = DataManager.getInstance().getGreenDAOHelper();

    EventBus.getDefault().register(this);
  }

  @Override
  public void detachView() {
    super.detachView();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Keys are checked in a fixed order and only the first one present is used, so a bundle with
   * both SONG_ID and ALBUM_NAME adds just the one song. If no key is present, no songs are added
   * and the title holds an empty pair of quotes. Nothing loads when no view is attached.
   */
  public void loadSongsFromBundle(Bundle args) {
    if (getView() == null) return;
    loadPlaylists();

    //set song list to add
    StringBuilder titleBuilder = new StringBuilder();
    titleBuilder.append(context.getString(R.string.add));
    titleBuilder.append(" \"");
    if (args.containsKey("SONG_ID")) {
      Song song = dataHelper.getSong(args.getLong("SONG_ID"));
      titleBuilder.append(song.getTitle());
      songsToAdd.add(song);
    } else if (args.containsKey("ALBUM_NAME")) {
      String albumName = args.getString("ALBUM_NAME");
      titleBuilder.append(albumName);
      List<Song> albumSongs = dataHelper.getSongListInAlbum(albumName, SongSort.NAME, true);
      songsToAdd.addAll(albumSongs == null ? new ArrayList<>() : albumSongs);
    } else if (args.containsKey("ARTIST_NAME")) {
      String artistName = args.getString("ARTIST_NAME");
      titleBuilder.append(artistName);
      List<Song> artistSongs = dataHelper.getSongListOfArtist(artistName, SongSort.NAME, true);
      songsToAdd.addAll(artistSongs == null ? new ArrayList<>() : artistSongs);
    } else if (args.containsKey("PLAYLIST_ID")) {
      long playListId = args.getLong("PLAYLIST_ID");
      List<Song> playlistSongs;
      // The negative ids pick lists that are not stored playlists: -3 is favorites, -2 is recently
      // added and -1 is history. Each one comes from its own source and gets a localized name
      // instead of a stored one.
      if (playListId == -3L)
      {
        playlistSongs = FavoriteSongsLoader.getSongs(context);
        titleBuilder.append(LanguageContextHelper.getLocalizedContext(BaseApplication.appContext).getString(R.string.playlist_favorites));
      }
      else if (playListId == -2L) {
        playlistSongs = RecentSongsLoader.getSongs(context);
        titleBuilder.append(LanguageContextHelper.getLocalizedContext(BaseApplication.appContext).getString(R.string.playlist_recently_added));
      }
      else if (playListId == -1L) {
        playlistSongs = DataManager.getInstance().getGreenDAOHelper().getSongListInHistory(PreferenceHelper.getSongSortType(context), PreferenceHelper.getSongSortOrder(context));
        titleBuilder.append(LanguageContextHelper.getLocalizedContext(BaseApplication.appContext).getString(R.string.playlist_history));
      }
      else {
        Playlist playlist = dataHelper.getPlaylist(playListId);
        titleBuilder.append(playlist.getShowedPlaylistName());
        playlistSongs = playlist.getSongList();
      }
      songsToAdd.addAll(playlistSongs == null ? new ArrayList<>() : playlistSongs);
    }
    else if (args.containsKey("FOLDER_ID")) {
      long folderId = args.getLong("FOLDER_ID");
      Folder folder = dataHelper.getFolder(folderId);
      titleBuilder.append(folder.getName());
      List<Song> folderSongs = folder.getSongList();
      songsToAdd.addAll(folderSongs == null ? new ArrayList<>() : folderSongs);
    }
    // The title is the add string, a space, a quote, the source name, a quote, a space and the
    // to_playlist string. trim then removes any whitespace left at either end.
    titleBuilder.append("\" ").append(context.getString(R.string.to_playlist));
    getView().setTitle(titleBuilder.toString().trim());
  }

  public void loadPlaylists() {
    if (getView() == null) return;
    List<Playlist> playlists = dataHelper.getPlaylistList(PreferenceHelper.getPlaylistSortType(context), PreferenceHelper.getPlaylistSortOrder(context), false);

    // Each playlist's song list is reset before the list goes to the view; a null or empty result
    // is still passed on to showPlaylists.
    if (playlists != null && !playlists.isEmpty()) {
      for (Playlist p : playlists) p.resetSongList();
    }
    getView().showPlaylists(playlists);
  }

  /**
   * An empty selection only shows a toast. Otherwise each pair of selected playlist and song is
   * checked against the stored joins, and only the missing pairs are saved in one batch. For
   * example, with 2 playlists and 3 songs where one song is already in the first playlist, 5 joins
   * are saved. A change event is posted for every selected id, even when nothing new was saved.
   */
  public void addSongsToPlaylists(List<Long> ids) {
    if (ids.isEmpty()) {
      ToastUtils.showToast(context, R.string.select_playlist);
      return;
    }

    List<JoinSongWithPlayList> joinList = new ArrayList<>();
    for (Long playlistId : ids) {
      for (Song song : songsToAdd) {
        if (!DataManager.getInstance().getGreenDAOHelper().isExistSongInPlayList(song.getId(), playlistId)) {
          JoinSongWithPlayList join = new JoinSongWithPlayList();
          join.setPlaylistId(playlistId);
          join.setSongId(song.getId());
          joinList.add(join);
        }
      }
    }
    DataManager.getInstance().getGreenDAOHelper().saveJoins(joinList);
    // Each changed playlist's details and counts reload on its event.
    for (Long playlistId : ids) {
      MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
      event.setPlaylistId(playlistId);
      EventBus.getDefault().post(event);
    }

    if (getView() != null) {
      getView().onSongsAdded();
    }
  }

  /**
   * The PLAYLIST_LIST_CHANGED post also reaches this presenter's own onMessageEvent, which reloads
   * the list.
   */
  public void createPlaylist(String playlistName) {
    Playlist playlist = new Playlist();
    playlist.setPlaylistName(playlistName);
    playlist.setCreated(System.currentTimeMillis());
    playlist.setModified(System.currentTimeMillis());
    dataHelper.savePlayList(playlist);
    EventBus.getDefault().post(new MessageEvent(EventType.PLAYLIST_LIST_CHANGED));
  }

  /**
   * A name counts as taken when the exact-name lookup returns any playlist.
   */
  public boolean isPlaylistNameTaken(String playlistName) {
    return dataHelper.getPlaylistByName(playlistName) != null;
  }


  /**
   * Runs on the main thread, so loadPlaylists can touch the view; other event types are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent event) {
    if (event.getType() == EventType.PLAYLIST_LIST_CHANGED || event.getType() == EventType.PLAYLIST_CHANGED) {
      loadPlaylists();
    }
  }
}
