/*
 * Checks the smart-share receive flow of the settings page from start to finish under Robolectric.
 * A key typed into the dialog starts ReceiverService, the test reads its progress from
 * notification 10, and a later library scan picks up the received file. enterKey opens settings,
 * submits the key and starts the service by hand, because Robolectric only records service starts.
 * receive then pumps the main looper until the final message appears. A wrong key and a missing
 * network use the same entry point and end in error toasts.
 */
package com.obralix.music.ui.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.obralix.music.AppRun;
import com.obralix.music.R;
import com.obralix.music.actions.SendAnywhereTest;
import com.obralix.music.data.DataManager;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.utils.sendanywheresdk.ReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartShareTest {

    // Smart share with a sent song's key: the song arrives in the SendAnywhere folder with progress and completion
    // notified, and joins the library after the scan.
    @Test
    public void smartShareReceivesTheSentSong() throws Exception {
        AppRun.addSongs();
        MainActivity activity = AppRun.start().get();
        // A song is sent first through the dialog's neutral action, and the key of that send is
        // what the receiver is given.
        String key = SendAnywhereTest.key(SendAnywhereTest.sendFirstSong(activity, DialogAction.NEUTRAL));
        // The first row's title identifies the sent song, and its stored path gives the file name
        // the receiver should write.
        String title = ((RecyclerView) activity.findViewById(R.id.rvSongs)).findViewHolderForAdapterPosition(0)
                .itemView.<TextView>findViewById(R.id.tvItemSongTitle).getText().toString();
        String name = new File(DataManager.getInstance().getGreenDAOHelper().getSongList().stream()
                .filter(s -> s.title.equals(title)).findFirst().get().getData()).getName();

        enterKey(activity, key);
        String folder = Environment.getExternalStorageDirectory() + "/SendAnywhere";
        String done = "File saved to: " + folder;
        // The expected sequence is a start message at progress 0, the file at 0 and then 100, and
        // finally the saved-to message at 0. receive drops repeats of one state.
        assertEquals(Arrays.asList("Receiving… 0", "File : " + name + " 0", "File : " + name + " 100", done + " 0"),
                receive(done));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        File received = new File(folder, name);
        assertTrue(received.isFile());

        activity.findViewById(R.id.ll_setting_scan_music).performClick();
        // The scan finishes asynchronously, so each poll advances the looper 200 ms, for up to 30
        // s. The poll stops when the summary toast reports four songs, one of them new.
        assertTrue(AppRun.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return "Scan complete: 4 songs, 1 new song".equals(ShadowToast.getTextOfLatestToast());
        }, 30000));
        // The new library entry must point at the received path and carry the sent song's title.
        assertTrue(DataManager.getInstance().getGreenDAOHelper().getSongList().stream()
                .anyMatch(s -> s.getData().equals(received.getPath()) && s.title.equals(title)));
    }

    // A key that names no send: its error, as a toast and in the notification.
    @Test
    public void aWrongKeyShowsItsError() throws Exception {
        MainActivity activity = AppRun.start().get();
        // The key is not one that any send produced, so the receiver ends right after its start
        // message.
        enterKey(activity, "12345");
        String error = "No transfer found for this key.";
        assertEquals(Arrays.asList("Receiving… 0", error + " 0"), receive(error));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    // Without a network, the song menu's "Send Anywhere" and the settings' smart share say so.
    @Test
    public void withoutNetworkBothShowNoConnection() throws Exception {
        AppRun.addSongs();
        MainActivity activity = AppRun.start().get();
        // With the network off, both entry points must stop at a toast: the song menu stays open
        // and no dialog is created.
        SendAnywhereTest.networkOff(activity);
        PopupWindow menu = SendAnywhereTest.openMenu(activity);
        menu.getContentView().findViewById(R.id.content_share_by_send_anywhere).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isShowing());
        // Resetting toasts makes the second check prove that the settings entry shows its own
        // toast.
        ShadowToast.reset();
        openSettings(activity).findViewById(R.id.ll_setting_smart_share).performClick();
        AppRun.settle();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static MainActivity openSettings(MainActivity activity) {
        // The tab strip's first child holds the tab views, and the last of them is Settings.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager_tab)).getChildAt(0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppRun.settle();
        return activity;
    }

    /** Settings → smart share: types the key and presses OK; the system starts the service it asks for. */
    private static void enterKey(MainActivity activity, String key) {
        openSettings(activity).findViewById(R.id.ll_setting_smart_share).performClick();
        AppRun.settle();
        // The key dialog is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_key_smart_share)).setText(key);
        dialog.findViewById(R.id.btn_ok).performClick();
        AppRun.settle();
        assertFalse(dialog.isShowing());
        // OK closes the dialog and shows a waiting toast before any transfer happens.
        assertEquals("Waiting for the sender…", ShadowToast.getTextOfLatestToast());
        Intent intent;
        // Other services may have been started earlier, so started services are skipped until the
        // receiver's; the key travels in key_extra.
        do {
            intent = shadowOf(activity.getApplication()).getNextStartedService();
        } while (!ReceiverService.class.getName().equals(intent.getComponent().getClassName()));
        assertEquals(key, intent.getStringExtra("key_extra"));
        // The recorded intent is replayed into a service built by Robolectric, since a recorded
        // start does not run the service.
        Robolectric.buildService(ReceiverService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    /** Runs the main looper a task at a time; lists each text and progress notification 10 shows, until last. */
    private static List<String> receive(String last) throws Exception {
        // Progress is read from the notification rather than from callbacks, so the loop samples
        // it after each main-looper task.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        // The loop stops once the last text appears with progress 0, or after 20 s of wall time.
        // In the timeout case the returned list lacks that text and the caller's assertion fails.
        while (!seen.contains(last + " 0") && System.currentTimeMillis() < end) {
            Notification n = shadowOf(manager).getNotification(10);
            // Each state is recorded as its text, a space, then the progress number.
            String shown = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT) + " "
                    + n.extras.getInt(Notification.EXTRA_PROGRESS);
            // Only changes are kept, so many samples of one state count once.
            if (shown != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(shown))) {
                // Every notification seen must be posted on the send_anywhere channel.
                assertEquals("send_anywhere", n.getChannelId());
                seen.add(shown);
            }
            // When no task is queued, a short sleep lets background threads post the next update
            // instead of spinning.
            if (looper.isIdle()) Thread.sleep(10);
            else looper.runOneTask();
        }
        return seen;
    }
}
