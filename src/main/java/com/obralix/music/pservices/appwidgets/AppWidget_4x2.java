package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.obralix.music.BaseApplication;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.BaseAppWidget;
import com.obralix.music.pservices.artwork.ArtworkRequests;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

/**
 * Widget for the 4x2 size. One shared instance holds the refresh loop and the pending artwork
 * load, so every widget id of this size is redrawn together.
 */
public class AppWidget_4x2 extends BaseAppWidget {
    private static AppWidget_4x2 instance = null;
    /**
     * new Handler() binds to the looper of the thread that builds this object. getInstance must
     * therefore first run on a thread with a looper, and refresh ticks run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable updateTask = null;
    /**
     * Read from resources on the first update and kept for the life of the process. A value of 0
     * means it has not been read yet.
     */
    private static int artSize;
    private static float cornerRadius;
    private Target<Bitmap> imageTarget;

    /**
     * Created on first use. The method is synchronized so that concurrent first calls still create
     * one instance, with one Handler and one refresh loop.
     */
    public synchronized static AppWidget_4x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x2();
        }

        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        // Any of the three modes selects the alternate layout; otherwise the default layout is
        // used.
        return isTablet(context) || isTransparent(context) || isDarkTheme(context) ? 2131427373 : 2131427372;
    }

    /**
     * Redraws text and controls at once, starts an artwork load on the service's task runner, and
     * restarts the one-second refresh loop.
     */
    @Override
    public void updateWidget(MusicService service, int[] appWidgetIds) {
        if(service == null) {
            return;
        }

        this.appWidgetIds = appWidgetIds;

        if(handler == null) {
            handler = new Handler();
        }

        updateViews(service, appWidgetIds);
        Song song = PreferenceHelper.getCurrentSong(service);
        if (artSize ==0) artSize = service.getResources().getDimensionPixelSize(2131165285);
        if (cornerRadius ==0) cornerRadius = service.getResources().getDimension(2131165273);
        final Context context = service.getApplicationContext();
        service.runTask(new Runnable() {
            @Override
            public void run() {
                // Cancels the earlier load on this target so that a slower, older request cannot
                // replace the art of the newer song.
                if (imageTarget != null)
                    Glide.clear(imageTarget);
                imageTarget = ArtworkRequests.ArtworkRequestBuilder.
                        create(Glide.with(context), song).setForceReload(true).build().build().centerCrop().into(new SimpleTarget<Bitmap>(artSize, artSize) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        updateImage(null);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        updateImage(bitmap);
                    }

                    private void updateImage(Bitmap bitmap) {
                        // This view set carries only the image; text and buttons come from
                        // updateViews.
                        RemoteViews appWidgetViews = new RemoteViews(service.getPackageName(), getLayoutId(service));
                        if (bitmap != null) {
                            bitmap = prepareBitmap(service.getResources(), bitmap);
                            appWidgetViews.setImageViewBitmap(com.utility.R.id.image, createRoundedBitmap(bitmap, artSize, artSize, cornerRadius, 0, 0, 0));
                        } else {
                            // fall back to the default album art
                            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), 2131230927);
                            appWidgetViews.setImageViewBitmap(com.utility.R.id.image, defaultBitmap);
                        }

                        pushPartialUpdate(service, appWidgetViews, appWidgetIds);
                    }
                });
            }
        });

        // The old runnable must be removed before the field is reassigned. After that it can no
        // longer be cancelled, and two loops would tick.
        if (updateTask != null) {
            handler.removeCallbacks(updateTask);
        }
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) return;

                // While the app is in the foreground the text is not refreshed, but the loop keeps
                // rescheduling.
                if (!BaseApplication.isInForeground) updateViews(service, appWidgetIds);

                // Re-posts itself every 1000 ms only while playing. After a pause the loop stops
                // until the next updateWidget call.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, 1000);
    }

    @Override
    protected int[] getDefaultSize() {
        return new int[]{250, 200, 4};
    }

    private void updateViews(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_small_4x2");
        if(service == null) {
            return;
        }

        this.appWidgetIds = appWidgetIds;

        RemoteViews appWidgetViews = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, appWidgetViews);

        Song song = PreferenceHelper.getCurrentSong(service);
        boolean isPlaying = service.isPlaying();

        // A cursorId of -1 means there is no current song, and only the empty label is shown.
        // getCurrentSong is dereferenced without a check, so it must return a Song.
        if(song.cursorId != -1) {
            // hide the empty-song label and show the playback controls
            appWidgetViews.setViewVisibility(2131296652, View.GONE);
            appWidgetViews.setViewVisibility(2131296744, View.VISIBLE);

            // Shuffle, repeat and progress are set only when a title or artist exists. Otherwise
            // those views keep whatever the layout defines.
            if(TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                appWidgetViews.setViewVisibility(2131296615, View.GONE);
            } else {
                appWidgetViews.setViewVisibility(2131296615, View.VISIBLE);
                appWidgetViews.setTextViewText(com.utility.R.id.title, song.title);
                appWidgetViews.setTextViewText(com.utility.R.id.text, song.artistName);

                // Only mode 1 selects the first icon; every other value selects the second.
                if (service.getShuffleMode() == 1) {
                    appWidgetViews.setImageViewResource(2131296462, 2131231055);
                } else {
                    appWidgetViews.setImageViewResource(2131296462, 2131231054);
                }

                int repeatMode = service.getRepeatMode();
                // Repeat values outside 0 to 2 leave the icon as the layout defines it.
                if (repeatMode == 0) {
                    appWidgetViews.setImageViewResource(2131296461, 2131231033);
                } else if (repeatMode == 1) {
                    appWidgetViews.setImageViewResource(2131296461, 2131231034);
                } else if (repeatMode == 2) {
                    appWidgetViews.setImageViewResource(2131296461, 2131231035);
                }

                int progress = service.getSongProgressMillis();
                appWidgetViews.setTextViewText(2131296392, MusicUtils.formatDuration(song.duration));
                appWidgetViews.setTextViewText(2131296840, MusicUtils.formatDuration((long) progress));
                // The bar's maximum is 100, so the helper's result is read as a percentage of the
                // service's duration.
                appWidgetViews.setProgressBar(2131296669, 100, MusicUtils.getProgressPercent((long) progress, service.getSongDurationMillis()), false);
            }

            appWidgetViews.setImageViewResource(2131296346, isPlaying ? 2131231011 : 2131231021);
            appWidgetViews.setImageViewResource(2131296344, 2131230996);
            appWidgetViews.setImageViewResource(2131296345, 2131231026);
            pushUpdate(service, appWidgetViews, appWidgetIds);
        } else {
            appWidgetViews.setViewVisibility(2131296652, View.VISIBLE);
            appWidgetViews.setViewVisibility(2131296744, View.GONE);
            pushUpdate(service, appWidgetViews, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getWidgetType() {
        // AppWidget_5x2 returns the same type value.
        return 2;
    }
}
