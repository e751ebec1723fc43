/*
 * Plays a song at once when ToastUtils reports the needed permission; otherwise it holds one
 * pending song, requests permission and replays that song from onActivityResult.
 */
package com.obralix.music.actions;

import android.content.Context;
import android.content.Intent;

import com.obralix.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.utils.ToastUtils;

/**
 * Responsible for initiating playback when permission is granted
 */

public class PendingSongPlayer {

    private final Context context;
    private Song pendingSong;

    public PendingSongPlayer(Context context) {
        this.context = context;
    }

    public void playWithPermission(Song song) {
        if (!ToastUtils.hasPermission(context)) {
            // Only the latest song is held; a newer request replaces an earlier pending one.
            this.pendingSong = song;
            ToastUtils.requestPermission(context);
        } else {
            ToastUtils.playSong(context, song);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ToastUtils.REQUEST_PERMISSION) {
            if (ToastUtils.hasPermission(context)) {
                if (pendingSong != null) {
                    // Replays through playWithPermission, which now plays directly because the
                    // permission check has just passed.
                    playWithPermission(pendingSong);
                }
            } else {
                ToastUtils.showToast(context, R.string.permission_needed_play);
            }
        }
    }
}
