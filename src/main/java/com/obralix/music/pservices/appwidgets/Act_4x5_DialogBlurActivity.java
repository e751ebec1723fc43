/*
 * Dialog screen for the big 4x5 widget, extending DialogBlurActivity with its layout and a blur
 * triple. When the service is bound, it broadcasts a refresh for the inherited appWidgetId, then
 * asks AppWidget_4x5 to update all of its placed instances.
 */
package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.obralix.music.R;
import com.obralix.music.pservices.MusicService;
import com.utility.DebugLog;

public class Act_4x5_DialogBlurActivity extends DialogBlurActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.app_widget_big_4x5_dialog;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{250, 350, 4};
    }

    @Override
    protected void onServiceBound() {
        // Runs sendWidgetUpdate 50 ms later on the Looper of the calling thread, outside the bind
        // callback.
        new Handler().postDelayed(this::sendWidgetUpdate, 50);
    }

    private void sendWidgetUpdate() {

        try {
            Intent intent = new Intent(MusicService.APP_WIDGET_UPDATE);
            intent.putExtra(MusicService.EXTRA_APP_WIDGET_NAME, "app_widget_big_4x5");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            // The registered-only flag keeps this broadcast from starting any receiver declared in
            // the manifest.
            intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            context.sendBroadcast(intent);

            Intent newUpdate = new Intent(context, AppWidget_4x5.class);
            newUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] widgetIDs = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppWidget_4x5.class));

            if (widgetIDs != null && widgetIDs.length > 0) {
                newUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIDs);
                context.sendBroadcast(newUpdate);
            }
        } catch (Exception ex) {
            // Errors are logged, not rethrown, so the exception does not propagate into the
            // Handler.
            DebugLog.loge(ex);
        }
    }
}
