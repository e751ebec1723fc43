// Stand-in for com.obralix.lib.AppExitHelper (the maker's own library, not served by any registry):
// an exit prompt of its own, shown on the first back presses only, with a flag the app polls to
// learn that the user confirmed the exit.
package com.obralix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppExitHelper {
    private static final String PREFS = "com.obralix.lib.AppExitHelper";
    private static final String KEY_SHOWN = "exit_prompt_shown";

    private static volatile boolean exitConfirmed;

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    /**
     * Shows the prompt unless it has already been shown maxTimes times, and returns whether it did.
     * "Rate" opens the store page of appId, and it and "Exit" confirm the exit; "Cancel" stays.
     */
    public static boolean showExitPrompt(Activity activity, int maxTimes, String appId, String appName) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        int shown = prefs.getInt(KEY_SHOWN, 0);
        if (activity.isFinishing() || shown >= maxTimes) {
            return false;
        }
        prefs.edit().putInt(KEY_SHOWN, shown + 1).apply();
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Exit " + appName + "?")
                .setPositiveButton("Exit", (dialog, which) -> exitConfirmed = true)
                .setNeutralButton("Rate", (dialog, which) -> {
                    openStorePage(activity, appId);
                    exitConfirmed = true;
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private static void openStorePage(Activity activity, String appId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            // No store app: the exit goes on without it.
        }
    }
}
