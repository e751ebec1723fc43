/*
 * Starts file transfers through the transfer helpers and turns their callbacks into feedback on
 * screen. sendFile builds a send helper for one file and routes its events to onTransferEvent.
 * That method dismisses the activity's loading indicator and then either shows the returned key in
 * a dialog with copy, share and close buttons or toasts a status message. receiveFiles posts a
 * receiving notification and routes the receive helper's events to onReceiveEvent, which keeps
 * replacing one notification with id 10 and, on success, registers the received file with the
 * media library. The receive flow also keeps the latest state and the first file uri in fields.
 */
package com.obralix.music.actions;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.settings.LanguageContextHelper;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.storage.SongFileUtils;
import com.obralix.music.utils.sendanywheresdk.FileItem;
import com.obralix.music.utils.sendanywheresdk.ReceiveFileHelper;
import com.obralix.music.utils.sendanywheresdk.SendFileHelper;
import com.obralix.music.utils.sendanywheresdk.Transfer;
import com.utility.UtilsLib;

import java.io.File;
import java.util.Arrays;

/**
 * Wraps the transfer helpers. sendFile reports through a dialog and toasts on the hosting
 * activity, and receiveFiles reports through a status-bar notification. sendFile and its callbacks
 * cast the context to BaseActivity.
 */
public class SendAnywhereManager {


    /**
     * Kept for the lifetime of this manager and passed to both helpers, to the dialog builder and
     * to every toast and notification.
     */
    private Context context;
    /**
     * Fetched once in the constructor; every notification and channel call in the receive flow
     * goes through it.
     */
    private NotificationManager notificationManager;
    /**
     * Holds the state from the latest progress event of the receiveFiles task.
     */
    private Transfer.FileState currentTransfer = null;
    /**
     * Only the first progress state that carries a value sets this, and nothing here clears it.
     * One instance therefore serves a single receiveFiles task, and the completion branch reads its
     * path.
     */
    private Uri fileUri = null;

    public SendAnywhereManager(Context context) {
        // The notification service is read before the context is stored, so a null context fails
        // here with a NullPointerException rather than later.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    /**
     * Shows the loading indicator before the helper starts, so it covers the wait for the first
     * callback. Any exception during setup dismisses it again and shows the send error.
     */
    public void sendFile(File file) {
        try {

            ((BaseActivity) context).showLoading();

            // The helper gets a one-element list, so each call sends exactly one file, and a new
            // helper is built on every call.
            SendFileHelper sendFileHelper = new SendFileHelper(context, Arrays.asList(new FileItem(file)), true);
            // The listener is set before start, so events raised once the task runs reach
            // onTransferEvent.
            sendFileHelper.setOnEventListener((type, code, data) -> onTransferEvent(type, code, data));

            sendFileHelper.start();

        } catch (Exception e) {
            if (context != null) {
                ((BaseActivity) context).dismissMessage();
                ToastUtils.showToast(context, R.string.send_anywhere_send_error);
            }
            e.printStackTrace();
        }

    }

    /**
     * Handles callbacks of the send task: type 10 delivers the generated key,
     * type 100 the transfer progress, types 1 and 2 carry status codes.
     */
    private void onTransferEvent(int type, int code, Object data) {
        if (type == 10) {
            // Only code 2571 with non-null data opens the dialog; any other code of this type
            // leaves the loading indicator showing.
            if (code == 2571) {
                String link = (String) data;
                if (link != null) {
                    ((BaseActivity) context).dismissMessage();
                    // The title joins the localized label, a space and the key. Positive copies
                    // the key, negative shares it and neutral dismisses; the builder's own dismiss
                    // behaviour is left at its default.
                    new MaterialDialog.Builder(context).title(context.getResources().getString(R.string.send_anywhere_your_key) + " " + link)
                            .positiveText(R.string.action_copy).negativeText(R.string.action_share).neutralText(R.string.action_close)
                            .onPositive((dialog, action) -> copyLinkToClipboard(link, dialog, action))
                            .onNeutral((dialog, action) -> dismissDialog(dialog, action))
                            .onNegative((dialog, action) -> shareLink(link, dialog, action))
                            .show();
                }
            }
        } else if (type == 100) {//Progress transfer
        } else if (type == 1) {
            ((BaseActivity) context).dismissMessage();
            // Type 1 always dismisses the loading indicator first; only codes 258 and 259 add a
            // toast, and any other code ends with no message.
            if (258 == code) {
                ToastUtils.showToast(context, R.string.send_anywhere_cancelled);

            } else if (259 == code) {
                ToastUtils.showToast(context, R.string.send_anywhere_failed);
            }
        } else if (type == 2) {
            ((BaseActivity) context).dismissMessage();
            // Type 2 follows the same pattern: the indicator is dismissed, and only 532 and 553
            // add a toast.
            if (532 == code) {
                ToastUtils.showToast(context, R.string.send_anywhere_send_error);

            } else if (553 == code) {
                ToastUtils.showToast(context, R.string.send_anywhere_key_not_found);
            }
        }
    }

    /**
     * Takes the button callback's arguments but uses only the key.
     */
    private void copyLinkToClipboard(String link, MaterialDialog dialog, DialogAction action) {
        UtilsLib.copyTextToCLipBoard(context, link);
    }

    /**
     * Static because it touches no instance state; it closes the key dialog.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    /**
     * Hands the key to the share helper; the dialog arguments are ignored.
     */
    private void shareLink(String link, MaterialDialog dialog, DialogAction action) {
        ToastUtils.shareText(context, link);
    }

    /**
     * Posts the initial receiving notification before starting the helper, so it is on screen
     * before any progress event. Every later notification uses the same id 10 and replaces it in
     * place. The key is passed to the helper unchanged.
     */
    public void receiveFiles(String key) {

        ReceiveFileHelper receiveFileHelper = new ReceiveFileHelper(context,key);
        receiveFileHelper.setOnEventListener((type, code, data) -> onReceiveEvent(type, code, data));
        showNotification(10);
        receiveFileHelper.start();

    }

    /**
     * Handles callbacks of the receive task: type 100 carries the transfer progress,
     * types 1 and 2 carry status codes (257 means the file was received).
     */
    private void onReceiveEvent(int type, int code, Object data) {
        if (type == 10) {
            // nothing to do for this event
        } else if (type == 100) {//Progress transfer
            currentTransfer = (Transfer.FileState) data ;
            // A null state is ignored and leaves the last notification as it was.
            if (currentTransfer != null ){
                if (fileUri == null)
                    fileUri = currentTransfer.getUri();
                // Each progress event rebuilds the whole notification under id 10.
                showProgressNotification(currentTransfer,10);
            }

        } else if (type == 1) {
            if (257 == code) {
                // The path of the uri from the first reported state is scanned and then added to
                // the library, in that order.
                SongFileUtils.notifyMediaScanner(context,fileUri.getPath());
                SongFileUtils.addToLibrary(context,fileUri.getPath());
                // The toast builds its path from the external storage root plus a fixed folder
                // name, not from fileUri. Its label is looked up through the localized context.
                String message = LanguageContextHelper.getLocalizedContext(context).getString(R.string.send_anywhere_saved_to)
                        + Environment.getExternalStorageDirectory().toString() + "/SendAnywhere";
                ToastUtils.showToast(context, message);
                // Replaces the progress notification with an auto-cancel one naming the same
                // folder.
                showCompletedNotification(10);
            } else if (258 == code) {
                ToastUtils.showToast(context, R.string.send_anywhere_cancelled);
               // Code 258 gives both a toast and a notification, while 259 below only updates the
               // notification.
               showMessageNotification(10,context.getResources().getString(R.string.send_anywhere_cancelled));
            } else if (259 == code) {
                showMessageNotification(10,context.getResources().getString(R.string.send_anywhere_receive_stopped));
            }
        } else if (type == 2) {
            // Each listed type-2 code shows the same string as a toast and as the final
            // notification; unlisted codes change nothing, so the last progress notification
            // stays.
            if (532 == code) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.send_anywhere_receive_error));
                showMessageNotification(10,context.getResources().getString(R.string.send_anywhere_receive_error));
            } else if (553 == code) {
                ToastUtils.showToast(context, R.string.send_anywhere_key_not_found);
                showMessageNotification(10,context.getResources().getString(R.string.send_anywhere_key_not_found));
            }else if (533 == code) {
                ToastUtils.showToast(context, R.string.send_anywhere_failed);
                showMessageNotification(10,context.getResources().getString(R.string.send_anywhere_failed));
            }

        }
    }


    /**
     * On Android 8.0 and later the channel is created right before notify; calling
     * createNotificationChannel again with the same id does not reset a channel the user has
     * changed. This first notification is not auto-cancel.
     */
    private void showNotification(int id) {
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle("SendAnyWhere");
        mBuilder.setContentText(context.getResources().getString(R.string.send_anywhere_receiving));
        mBuilder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("send_anywhere", "SendAnyWhere", importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(id, mBuilder.build());
    }

    /**
     * Final success notification; it is auto-cancel, and its text repeats the folder path shown in
     * the completion toast.
     */
    private void showCompletedNotification(int id) {
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle("SendAnyWhere");
        mBuilder.setContentText(context.getResources().getString(R.string.send_anywhere_saved_to)
                + Environment.getExternalStorageDirectory().toString() + "/SendAnywhere");
        mBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("send_anywhere", "SendAnyWhere", importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(id, mBuilder.build());
    }

    /**
     * Final status notification carrying the given message; auto-cancel like the success one.
     */
    private void showMessageNotification(int id,String msg) {
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle("SendAnyWhere");
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("send_anywhere", "SendAnyWhere", importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(id, mBuilder.build());
    }

    /**
     * Rebuilt on every progress event with the file name and a determinate bar on a 0 to 100
     * scale; it is not auto-cancel.
     */
    private void showProgressNotification(Transfer.FileState transfer, int id) {
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle("SendAnyWhere");
        mBuilder.setContentText("File : " + transfer.getFileName());
        // A zero total shows an empty bar instead of dividing by zero.
        if (transfer.getTotalSize() == 0) {
            mBuilder.setProgress(100, 0, false);
        } else {
            // Multiplying before dividing keeps the percentage: 512 of 2048 bytes gives 51200 /
            // 2048 = 25, and the result is cast to int for the bar.
            mBuilder.setProgress(100, (int) (transfer.getTransferredSize() * 100 / transfer.getTotalSize()), false);
        }
        mBuilder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("send_anywhere", "SendAnyWhere", importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(id, mBuilder.build());
    }

}
