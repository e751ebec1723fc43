/*
 * Drives the dialog that adds a song to a playlist: it loads the playlists, adds the song to one
 * of them, creates new ones and sets the dialog's background. The constructor registers the
 * presenter on the default EventBus, and only detachView unregisters it, so every presenter that
 * is built must later be detached. The add and create methods write through the GreenDAOHelper and
 * then post a MessageEvent. The presenter's own subscriber receives that event and reloads the
 * list, so after a change the view is refreshed by this round trip rather than by a direct call.
 */
package com.obralix.music.ui.player;

import android.content.Context;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.events.SettingEventType;
import com.obralix.music.events.SettingMessageEvent;
import com.obralix.music.ui.base.BasePresenter;
import com.obralix.music.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddToPlaylistPresenter extends BasePresenter<AddToPlaylistView> {

    /**
     * Used both to read the stored preferences and to show toasts, so it must stay valid while the
     * presenter lives.
     */
    private Context context;
    private GreenDAOHelper daoHelper;

    /**
     * Registering here means events can reach the presenter before any view is attached.
     */
    public AddToPlaylistPresenter(Context context) {
        this.context = context;
        this.daoHelper = DataManager.getInstance().getGreenDAOHelper();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.getDefault().unregister(this);
    }

    public void updatePlaylistView() {
        if (getView() == null) return;
        // A positive stored value is passed through as it is. Zero or a negative value falls back
        // to the R.drawable.bg_default resource id, so setBackground receives either kind of value
        // in the same int.
        int backgroundColor = PreferenceHelper.getBackgroundColor(context);
        getView().setBackground(backgroundColor > 0 ? backgroundColor : R.drawable.bg_default);

        loadPlaylists();
    }

    private void loadPlaylists() {
        // The sort field and the direction both come from preferences, so the list follows
        // whatever order the user chose elsewhere in the app.
        String sortBy = PreferenceHelper.getPlaylistSortType(context);
        boolean sortOrder = PreferenceHelper.getPlaylistSortOrder(context);
        List<Playlist> playlists = daoHelper.getPlaylistList(sortBy, sortOrder, false);

        getView().setPlaylists(playlists);
    }

    public void addSongToPlaylist(Song song, String playlistName) {
        // Returns silently on any missing input. It also does nothing when no playlist has this
        // name.
        if (song == null || playlistName == null || song.getId() == null) return;
        Playlist playlist = daoHelper.getPlaylistByName(playlistName);
        if (playlist != null && playlist.getId() != null) {
            // A song already in the playlist gets only the "exists" toast, so no duplicate join
            // row is written.
            if (!daoHelper.isExistSongInPlayList(song.getId(), playlist.getId())) {
                JoinSongWithPlayList join = new JoinSongWithPlayList();
                join.setSongId(song.getId());
                join.setPlaylistId(playlist.getId());
                daoHelper.saveJoin(join);
                MessageEvent event = new MessageEvent(EventType.PLAYLIST_CHANGED);
                // The id is attached so that subscribers can tell which playlist changed.
                event.setPlaylistId(playlist.getId());
                EventBus.getDefault().post(event);
                ToastUtils.showToast(context, R.string.add_song_to_playlist_successfully);
            } else {
                ToastUtils.showToast(context, R.string.add_song_to_playlist_exist);
            }
        }
    }

    /**
     * This method does not check for an existing name; playlistExists is the separate check for
     * that.
     */
    public void createPlaylist(String playlistName) {
        Playlist playlist = new Playlist();
        playlist.setPlaylistName(playlistName);
        playlist.setCreated(System.currentTimeMillis());
        playlist.setModified(System.currentTimeMillis());
        daoHelper.savePlayList(playlist);
        // Because this presenter is itself a subscriber, posting this event makes onMessageEvent
        // reload the list it shows.
        EventBus.getDefault().post(new MessageEvent(EventType.PLAYLIST_LIST_CHANGED));
    }

    public boolean playlistExists(String playlistName) {
        return daoHelper.getPlaylistByName(playlistName) != null;
    }

    /**
     * MAIN delivery keeps the view calls in loadPlaylists on the UI thread, even when the event is
     * posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == EventType.PLAYLIST_LIST_CHANGED) {
            loadPlaylists();
        } else if (event.getType() == EventType.PLAYLIST_CHANGED) {
            loadPlaylists();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSettingEvent(SettingMessageEvent event) {
        if (event.getType() == SettingEventType.BACKGROUND_CHANGED) {
            if (getView() == null) return;
            // Expects the first parameter to be an Integer; any other type makes this cast throw.
            int backgroundColor = (Integer) event.getParams()[0];
            // Unlike updatePlaylistView, the fallback here is R.drawable.bg_main.
            getView().setBackground(backgroundColor > 0 ? backgroundColor : R.drawable.bg_main);
        }
    }
}
