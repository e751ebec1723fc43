package com.obralix.music.ui.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.JoinSongWithPlayList;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.playlist.addsong.playlist.AddSongPresenter;
import com.obralix.music.ui.playlist.addsong.playlist.AddSongView;
import com.obralix.music.ui.playlist.details.PlaylistDetailsPresenter;
import com.obralix.music.ui.playlist.details.PlaylistDetailsView;
import com.obralix.music.ui.playlist.list.PlaylistPresenter;
import com.obralix.music.ui.playlist.list.PlaylistView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPresentersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private GreenDAOHelper db;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        DataManager.getInstance().init(context);
        db = DataManager.getInstance().getGreenDAOHelper();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void aCreatedPlaylistShowsInTheTabAfterTheBuiltInLists() {
        List<Playlist> shown = new ArrayList<>();
        PlaylistPresenter presenter = new PlaylistPresenter(context);
        presenter.attachView(new PlaylistView() {
            @Override
            public void showPlaylists(List<Playlist> playlists) {
                shown.clear();
                shown.addAll(playlists);
            }

            @Override
            public void openPlaylist(Playlist playlist) {
            }

            @Override
            public void showPopupMenu(View view, Playlist playlist, int position) {
            }
        });

        presenter.createPlaylist("Road");
        presenter.detachView();

        StringBuilder ids = new StringBuilder();
        for (Playlist playlist : shown) {
            ids.append(playlist.getId() < 0 ? String.valueOf(playlist.getId()) : playlist.getShowedPlaylistName()).append(' ');
        }
        assertEquals("-3 -2 -1 Road", ids.toString().trim());
    }

    @Test
    public void songsAddedToAPlaylistAreStoredAndItsOpenDetailsReload() {
        Song a = new Song(1, "a", 1, 2000, 1000, "/music/a.mp3", 1, 7, "X", 8, "Artist");
        Song b = new Song(2, "b", 1, 2000, 1000, "/music/b.mp3", 2, 7, "X", 8, "Artist");
        db.saveSongs(Arrays.asList(a, b));
        Playlist road = new Playlist();
        road.setPlaylistName("Road");
        db.savePlayList(road);
        JoinSongWithPlayList join = new JoinSongWithPlayList();
        join.setSongId(a.getId());
        join.setPlaylistId(road.getId());
        db.saveJoin(join);

        List<Playlist> detailsShown = new ArrayList<>();
        PlaylistDetailsPresenter details = new PlaylistDetailsPresenter(context);
        details.attachView(new PlaylistDetailsView() {
            @Override
            public void showPlaylist(Playlist playlist) {
                detailsShown.add(playlist);
            }

            @Override
            public void onPlaylistDeleted() {
            }

            @Override
            public void onSongClicked(Song song, int position) {
            }

            @Override
            public void showSongMenu(View view, Song song, int position) {
            }
        });
        details.loadPlaylist(road.getId());

        List<Song> offered = new ArrayList<>();
        boolean[] added = {false};
        AddSongPresenter presenter = new AddSongPresenter(context);
        presenter.attachView(new AddSongView() {
            @Override
            public void showSongs(List<Song> songs) {
                offered.addAll(songs);
            }

            @Override
            public void setTitle(String title) {
            }

            @Override
            public void onSongsAdded() {
                added[0] = true;
            }
        });
        Bundle args = new Bundle();
        args.putLong("PLAYLIST_ID", road.getId());
        presenter.handleArguments(args);
        // only the song not yet in the playlist is offered
        assertEquals(Arrays.asList(b), offered);

        presenter.addSongs(offered);
        details.detachView();

        assertTrue(added[0]);
        assertEquals(2, detailsShown.size());
        assertEquals(Arrays.asList(a, b), db.getSongListOfPlaylist(road.getId(), null, true));
    }
}
