/*
 * Launches other apps for feedback mail, store listings and sharing, using the static support
 * address, package, app name and store link declared below. Each method builds an implicit intent
 * and tries to start it. A failure is either shown as a toast or dropped, and is never thrown to
 * the caller. shareApp asks buildShareIntent for one installed send target per keyword and offers
 * every target found through a single chooser.
 */
package com.obralix.music.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.obralix.music.R;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {
    /**
     * These fields are public and mutable and are read when each method runs: supportEmail by
     * sendFeedbackEmail, appPackage by openAppStore, and appName and appStoreUrl by
     * buildShareIntent.
     */
    public static String supportEmail = "feedback@app.example";
    public static String appPackage = "com.av.music.player.new.avee.music.pro";
    public static String appName = "Music Player";
    public static String appStoreUrl = "http://play.google.com/store/apps/details?id=com.av.music.player.new.avee.music.pro";

    public static void sendFeedbackEmail(Context context) {
        // ACTION_SENDTO with a mailto URI limits the matches to apps that handle mail addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + supportEmail));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_email_subject));

        try {
            // The chooser itself always resolves, so the email apps are looked up first.
            if (emailIntent.resolveActivity(context.getPackageManager()) == null) {
                // This is thrown by hand so that the no-client case reaches the same toast as a
                // real start failure.
                throw new ActivityNotFoundException();
            }
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.string_send_email)));
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showToast(context, R.string.there_is_no_email_client_installed);
        }
    }

    /**
     * Tries the market URI first. If nothing handles it, the web listing is opened instead, and a
     * failure there is ignored.
     */
    public static void openAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(Uri.parse("market://details?id=" + appPackage));
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the same two-step fallback as openAppStore, but with a fixed package id written into
     * both URIs instead of appPackage.
     */
    public static void openLiteAppStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            intent.setData(Uri.parse("market://details?id=com.av.music.player.new.avee.music"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.av.music.player.new.avee.music"));
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }

        List<Intent> shareIntentList = new ArrayList<>();
        // Each keyword is matched as a substring of package or activity names. A keyword with no
        // match adds nothing, so the list ends up with zero to six intents.
        String[] packageNames = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String packageName : packageNames) {
            Intent socialShareIntent = buildShareIntent(context, packageName);
            if (socialShareIntent != null) {
                shareIntentList.add(socialShareIntent);
            }
        }

        // Nothing is shown when no keyword matched. Otherwise the first match becomes the
        // chooser's base intent and the rest are passed as EXTRA_INITIAL_INTENTS. For example,
        // with three matches there is one base and two extras.
        if (!shareIntentList.isEmpty()) {
            try {
                Intent defaultShareIntent = shareIntentList.remove(0);
                Intent mainShareIntent = Intent.createChooser(defaultShareIntent, context.getString(R.string.string_select_app));
                mainShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainShareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntentList.toArray(new Parcelable[shareIntentList.size()]));
                context.startActivity(mainShareIntent);
            } catch (Exception e) {
            }
        }
    }

    private static Intent buildShareIntent(Context context, String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        boolean isGmail = packageName.equals("gmail");
        if (isGmail) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent, 0);
        boolean found = false;
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                if (!(resInfo.activityInfo.packageName.toLowerCase().contains(packageName) || resInfo.activityInfo.name.toLowerCase().contains(packageName))) {
                    continue;
                }

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, appStoreUrl);
                shareIntent.setPackage(resInfo.activityInfo.packageName);
                // The break keeps the first matching activity, so any later matches are ignored.
                found = true;
                break;
            }
            if (found) {
                return shareIntent;
            }
        }
        return null;
    }
}
