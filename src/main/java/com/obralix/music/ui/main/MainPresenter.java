/*
 * Asks for storage read and write permission and, once it is granted, runs a MediaScanner with
 * this presenter as its listener. When the scan completes it posts SONG_LIST_CHANGED on the
 * default EventBus so other screens reload their song lists. On refusal it tells the attached
 * MainView to show a permission error.
 */
package com.obralix.music.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;

import com.obralix.music.actions.MediaScanner;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BasePresenter;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.utility.DebugLog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MainPresenter extends BasePresenter<MainView> implements MediaScanner.ScanListener {

    private final GreenDAOHelper daoHelper;
    private final Context context;
    private MediaScanner songLoader;

    MainPresenter(Context context) {
        // Must be a BaseActivity, because checkPermissionAndLoad casts it.
        this.context = context;
        daoHelper = DataManager.getInstance().getGreenDAOHelper();
    }

    @SuppressLint("CheckResult")
    void checkPermissionAndLoad() {
        try {
            // RxPermissions emits one Boolean that is true only when both permissions are granted;
            // errors go to logError, and anything thrown while setting up the request is printed
            // by the catch below.
            new RxPermissions((BaseActivity) context)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(this::onPermissionResult, MainPresenter::logError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            loadSongs();
        } else {
            if (getView() != null) {
                getView().showPermissionError();
            }
        }
    }

    private static void logError(Throwable caught) {
        DebugLog.loge(caught.getMessage());
    }

    private void loadSongs() {
        // A scan that is still running is left alone rather than started twice; a finished scanner
        // is replaced by a new one.
        if (songLoader != null && songLoader.isScanning()) return;
        songLoader = new MediaScanner(context, this);
        songLoader.startScan();
    }

    @Override
    public void onScanStarted() {
    }

    @Override
    public void onPathAdded(String path) {
    }

    @Override
    public void onComplete(List<Song> songs) {
        // The scanned list itself is not passed on; subscribers react to the event, which is
        // posted only while a view is attached.
        if (getView() != null) {
            EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
        }
    }
}
