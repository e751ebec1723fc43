package com.obralix.music.ui.exclude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.exclude.item.exclude.ExcludeFoldersPresenter;
import com.obralix.music.ui.exclude.item.exclude.ExcludeView;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersPresenter;
import com.obralix.music.ui.exclude.item.include.IncludeFoldersView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ExcludeFoldersPresentersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> shownExcluded = new ArrayList<>();
    private final List<String> shownIncluded = new ArrayList<>();
    private int songListChanges;

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.getType() == EventType.SONG_LIST_CHANGED) {
            songListChanges++;
        }
    }

    private static void names(List<Folder> folders, List<String> into) {
        into.clear();
        for (Folder folder : folders) {
            into.add(folder.getName());
        }
    }

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        DataManager.getInstance().init(context);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void aFolderExcludedAndIncludedAgainMovesBetweenTheListsAndTheListsReload() {
        GreenDAOHelper db = DataManager.getInstance().getGreenDAOHelper();
        Folder folder = new Folder("Podcasts", "/music/Podcasts", 0);
        db.saveFolder(folder);

        ExcludeFoldersPresenter excluded = new ExcludeFoldersPresenter(context);
        excluded.attachView(new ExcludeView() {
            @Override
            public void showFolders(List<Folder> folders) {
                names(folders, shownExcluded);
            }

            @Override
            public void onExcludeComplete() {
            }
        });
        IncludeFoldersPresenter included = new IncludeFoldersPresenter(context);
        included.attachView(new IncludeFoldersView() {
            @Override
            public void showFolders(List<Folder> folders) {
                names(folders, shownIncluded);
            }

            @Override
            public void onExcludeComplete() {
            }
        });

        included.excludeFolders(Collections.singletonList(folder));
        assertTrue(db.isExcludeFolder(folder.getId()));
        assertEquals(Collections.singletonList("Podcasts"), shownExcluded);
        assertTrue(shownIncluded.isEmpty());

        excluded.excludeFolders(Collections.singletonList(folder));
        assertEquals(Collections.singletonList("Podcasts"), shownIncluded);
        assertTrue(shownExcluded.isEmpty());
        assertEquals(2, songListChanges);

        excluded.detachView();
        included.detachView();
    }
}
