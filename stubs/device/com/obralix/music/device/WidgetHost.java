// Stands in for the home screen's widget host in the host run: a partial widget update is applied on top
// of what the widget shows, as a launcher does (Robolectric's AppWidgetManager drops partial updates).
// Use with @Config(shadows = WidgetHost.class).
package com.obralix.music.device;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            partiallyUpdateAppWidget(id, views);
        }
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        if (getViewFor(appWidgetId) != null) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
