/*
 * Drives the main screen to share a song through Send Anywhere. It seeds songs with AppRun, opens
 * the first song's overflow popup, taps the Send Anywhere entry and waits for the loading dialog
 * to give way to a key dialog, then presses one of that dialog's buttons. The public static
 * helpers are chained in the order openMenu, sendFirstSong, key, and other tests can call them;
 * networkOff clears the shadowed active network for tests that need no connection. The positive
 * button must leave a six-digit key on the clipboard, and the negative one must start a chooser
 * that wraps an ACTION_SEND carrying the key.
 */
package com.obralix.music.actions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SendAnywhereTest {

    // "Send Anywhere" in a song's menu: a loading message, then the key dialog; Copy and Share hand the key on.
    @Test
    public void sendAnywhereShowsTheKeyToCopyAndShare() throws Exception {
        // openMenu waits up to 20 s for a row at position 0, so the songs have to be added before
        // the activity starts or the test fails there.
        AppRun.addSongs();
        MainActivity activity = AppRun.start().get();
        String key = key(sendFirstSong(activity, DialogAction.POSITIVE));
        // The key is passed as the failure message, so a mismatch shows what the title really
        // held.
        assertTrue(key, key.matches("[0-9]{6}"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A second send through the same menu, this time pressing Share; the positive press above
        // was Copy.
        String shared = key(sendFirstSong(activity, DialogAction.NEGATIVE));
        // The started activity is the chooser, and the real ACTION_SEND intent sits inside it
        // under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));
        // Each send produces its own key, so the copied and the shared keys must differ.
        assertNotEquals(key, shared);
    }

    public static void networkOff(Activity activity) {
        // With a null active network on the shadow, getActiveNetworkInfo returns null, which reads
        // as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The first song's menu → "Send Anywhere": checks the loading message, presses the key dialog's button. */
    public static MaterialDialog sendFirstSong(MainActivity activity, DialogAction button) {
        openMenu(activity).getContentView().findViewById(R.id.content_share_by_send_anywhere).performClick();
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading…", loading.getContentView().getText().toString());
        // The condition compares dialog objects, so it becomes true only once a different dialog,
        // the key dialog, has replaced the loading one; the limit is 20000 ms.
        assertTrue(AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != loading, 20000));
        assertFalse(loading.isShowing());
        MaterialDialog keyDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        keyDialog.getActionButton(button).performClick();
        // Lets the click and dismiss work queued on the main thread run before isShowing is
        // checked.
        AppRun.settle();
        assertFalse(keyDialog.isShowing());
        return keyDialog;
    }

    public static String key(Dialog keyDialog) {
        String title = ((MaterialDialog) keyDialog).getTitleView().getText().toString();
        assertTrue(title, title.startsWith("Your key: "));
        // Strips the fixed prefix, so a title of "Your key: 123456" gives "123456".
        return title.substring("Your key: ".length());
    }

    public static PopupWindow openMenu(MainActivity activity) {
        RecyclerView songs = activity.findViewById(R.id.rvSongs);
        assertTrue(AppRun.waitUntil(() -> {
            // Each poll advances the main looper by 50 ms, so the RecyclerView can bind and lay
            // out its first row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return songs.findViewHolderForAdapterPosition(0) != null;
        }, 20000));
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibItemSongMore).performClick();
        // The popup that the click just opened is the latest popup window the application has
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
