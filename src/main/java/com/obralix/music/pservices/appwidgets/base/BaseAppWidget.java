package com.obralix.music.pservices.appwidgets.base;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obralix.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.AppWidgetManager2;

/**
 * A home-screen widget. The running MusicService draws it through updateWidget; the system's update
 * requests go to the service, and while it is not running the widget shows its empty state.
 */
public abstract class BaseAppWidget extends AppWidgetProvider {

    // The widget ids of the last update.
    protected int[] appWidgetIds;

    public abstract void updateWidget(MusicService service, int[] appWidgetIds);

    public abstract int getLayoutId(Context context);

    // Rows of the widget.
    public abstract int getWidgetType();

    // The name the configure screens and the service's update broadcast use.
    public abstract String getWidgetName();

    // Width, height and corner radius of the widget's background, in dp.
    protected abstract int[] getDefaultSize();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        linkButtons(context, views);
        views.setViewVisibility(R.id.btn_init, View.VISIBLE);
        views.setViewVisibility(R.id.m_player, View.GONE);
        views.setViewVisibility(R.id.no_song_title, View.VISIBLE);
        pushUpdate(context, views, appWidgetIds);
        // A running service redraws them with its song.
        Intent intent = new Intent(MusicService.APP_WIDGET_UPDATE).setPackage(context.getPackageName());
        intent.putExtra(MusicService.EXTRA_APP_WIDGET_NAME, getWidgetName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
    }

    /** The controls send the service their actions; the empty state and the cover open the app. */
    protected void linkButtons(Context context, RemoteViews views) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            PendingIntent open = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
            for (int id : new int[]{R.id.btn_init, R.id.no_song_title, R.id.image}) {
                views.setOnClickPendingIntent(id, open);
            }
        }
        link(context, views, MusicService.ACTION_TOGGLE_PAUSE, R.id.btn_play, R.id.but_next_pause);
        link(context, views, MusicService.ACTION_SKIP, R.id.btn_next, R.id.but_next);
        link(context, views, MusicService.ACTION_REWIND, R.id.btn_prev, R.id.but_previous);
        link(context, views, MusicService.ACTION_TOGGLE_SHUFFLE, R.id.btn_shuffle, R.id.but_suffle);
        link(context, views, MusicService.ACTION_CYCLE_REPEAT, R.id.btn_repeat, R.id.but_repetition);
    }

    // Views a layout lacks are skipped when the host applies the views.
    private static void link(Context context, RemoteViews views, String action, int... ids) {
        Intent intent = new Intent(context, MusicService.class).setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
        for (int id : ids) {
            views.setOnClickPendingIntent(id, pendingIntent);
        }
    }

    /** Replaces each widget's views, with the background its blur settings give. */
    protected void pushUpdate(Context context, RemoteViews views, int[] appWidgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int id : appWidgetIds) {
            views.setImageViewBitmap(R.id.iv_background, AppWidgetManager2.getInstance().getBackground(context, id, getDefaultSize()));
            manager.updateAppWidget(id, views);
        }
    }

    /** Applies views that set only some parts (the cover) on top of what the widgets show. */
    protected void pushPartialUpdate(Context context, RemoteViews views, int[] appWidgetIds) {
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetIds, views);
    }

    protected String getSongSubtitle(Song song) {
        return TextUtils.isEmpty(song.albumName) ? song.artistName : song.artistName + " • " + song.albumName;
    }

    /** A cover no larger than the screen's short side (the host keeps widget bitmaps in memory). */
    protected Bitmap prepareBitmap(Resources resources, Bitmap bitmap) {
        int max = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= max || max <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * max / side, bitmap.getHeight() * max / side, true);
    }

    /** The bitmap drawn at width x height with the given corner radii (top-left, top-right, bottom-left, bottom-right). */
    protected Bitmap createRoundedBitmap(Bitmap bitmap, int width, int height, float topLeft, float topRight,
                                         float bottomLeft, float bottomRight) {
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(bitmap, width, height, true),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        new Canvas(rounded).drawPath(path, paint);
        return rounded;
    }

    protected boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    protected boolean isDarkTheme(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    // A live wallpaper can't be drawn into the blurred background, so the widget shows it through.
    protected boolean isTransparent(Context context) {
        return WallpaperManager.getInstance(context).getWallpaperInfo() != null;
    }
}
