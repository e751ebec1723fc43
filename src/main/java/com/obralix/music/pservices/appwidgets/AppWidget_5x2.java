/*
 * Renders the wide two-row player widget and refreshes it once a second from a Handler.
 * updateWidget pushes the text and controls through updateViews, then schedules a Runnable that
 * first fires after one second. On each tick taken while the app is not in the foreground, that
 * Runnable redraws the views, lazily reads the art size and corner radius, and starts an artwork
 * load whose callback pushes a partial update carrying only the rounded image. The tick reposts
 * itself only while the service is playing. Once read, the static art size and radius are shared
 * by all later calls.
 */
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
import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.BaseAppWidget;
import com.obralix.music.pservices.artwork.ArtworkRequests;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

public class AppWidget_5x2 extends BaseAppWidget {
    private static AppWidget_5x2 instance = null;
    /**
     * Created with the instance, so ticks run on the Looper of the thread that first builds the
     * singleton.
     */
    private Handler handler = new Handler();
    /**
     * The currently scheduled refresh, kept so the next updateWidget call can remove it before
     * posting a new one.
     */
    private Runnable updateTask = null;
    /**
     * Zero until the first background tick reads R.dimen.app_widget_large_art_size; it then serves
     * as both the target size and the rounded bitmap size.
     */
    private static int artSize;
    private static float cornerRadius;
    /**
     * The pending artwork target, cleared before each new request so an older load is cancelled.
     */
    private Target<Bitmap> imageTarget;

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls cannot build
     * two instances with separate handler and target state.
     */
    public synchronized static AppWidget_5x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x2();
        }

        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x2;
    }

    @Override
    public void updateWidget(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x2");
        // updateViews has no null check of its own, so this guard keeps it from calling methods on
        // a null service.
        if(service == null) {
            return;
        }

        this.appWidgetIds = appWidgetIds;

        // Recreates the Handler only if the field is null; the initializer normally sets it.
        if(handler == null) {
            handler = new Handler();
        }

        // Only text and controls are pushed now; art is loaded by the tick, and only while the app
        // is in the background.
        updateViews(service, appWidgetIds);

        // Removes the refresh posted by a previous call, so repeated updateWidget calls do not
        // stack extra repost chains.
        if (updateTask != null) {
            handler.removeCallbacks(updateTask);
        }
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) return;

                // In the foreground the tick skips both redraw and artwork, yet still reposts
                // while playing, so a move to the background is picked up within about a second.
                if (!BaseApplication.isInForeground) {
                    updateViews(service, appWidgetIds);
                    final Song song = PreferenceHelper.getCurrentSong(service);
                    // Because these reads sit inside the tick, the sizes stay zero until the first
                    // background tick reads them, and that tick's request then uses the read
                    // values.
                    if (artSize ==0)
                        artSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_large_art_size);
                    if (cornerRadius ==0) cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
                    final Context context = service.getApplicationContext();
                    // The Glide request is built inside the service's task runner, and the
                    // callback below finishes the update.
                    service.runTask(new Runnable() {
                        @Override
                        public void run() {
                            if (imageTarget != null)
                                Glide.clear(imageTarget);
                            // centerCrop into an artSize square target gives a bitmap that fills
                            // the square before rounding.
                            imageTarget = ArtworkRequests.ArtworkRequestBuilder.
                                    create(Glide.with(context), song).setForceReload(true).build().build().centerCrop().into(new SimpleTarget<Bitmap>(artSize, artSize) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // A failed load still pushes the default artwork, so art from
                                    // a previous song does not remain.
                                    super.onLoadFailed(e, errorDrawable);
                                    updateImage(null);
                                }

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    updateImage(bitmap);
                                }

                                private void updateImage(Bitmap bitmap) {
                                    // Passes the context where other paths pass the service; the
                                    // result is the same because getLayoutId returns a fixed
                                    // layout.
                                    RemoteViews appWidgetViews = new RemoteViews(service.getPackageName(), getLayoutId(context));

                                    if (bitmap != null) {
                                        // prepareBitmap runs before rounding, and cornerRadius is
                                        // passed only as the first of the last four arguments.
                                        bitmap = prepareBitmap(service.getResources(), bitmap);
                                        appWidgetViews.setImageViewBitmap(R.id.image, createRoundedBitmap(bitmap, artSize, artSize, cornerRadius, 0, 0, 0));
                                    } else {
                                        // fall back to the default album art
                                        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_artwork);
                                        appWidgetViews.setImageViewBitmap(R.id.image, defaultBitmap);
                                    }

                                    // Sent as a partial update containing only the image, so the
                                    // text pushed by updateViews stays in place.
                                    pushPartialUpdate(service, appWidgetViews, appWidgetIds);
                                }
                            });
                        }
                    });

                }

                // Reposting only while playing ends the loop one tick after a pause; the next
                // updateWidget call starts it again.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        handler.removeCallbacks(updateTask);
        // The first tick runs one second after this call.
        handler.postDelayed(updateTask, 1000);
    }

    @Override
    protected int[] getDefaultSize() {
        return new int[]{350, 200, 4};
    }

    /**
     * Calls service methods straight away, relying on the null checks in updateWidget and in the
     * tick.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        RemoteViews appWidgetViews = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, appWidgetViews);

        boolean isPlaying = service.isPlaying();
        Song song = PreferenceHelper.getCurrentSong(service);

        // A cursorId of -1 means no current song; in that case only the empty label is shown.
        if(song.cursorId != -1) {
            // hide the empty-song label and show the playback controls
            appWidgetViews.setViewVisibility(R.id.no_song_title, View.GONE);
            appWidgetViews.setViewVisibility(R.id.info_container, View.VISIBLE);

            // With title and artist both empty, the title block is hidden, and shuffle, repeat,
            // times and progress keep their layout defaults because they are set only in the other
            // branch.
            if(TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                appWidgetViews.setViewVisibility(R.id.layout_title, View.GONE);
            } else {
                appWidgetViews.setViewVisibility(R.id.layout_title, View.VISIBLE);
                appWidgetViews.setTextViewText(R.id.title, song.title);
                appWidgetViews.setTextViewText(R.id.text, song.artistName);

                if (service.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
                    appWidgetViews.setImageViewResource(R.id.btn_shuffle, R.drawable.ic_shuffle_active);
                } else {
                    appWidgetViews.setImageViewResource(R.id.btn_shuffle, R.drawable.ic_shuffle);
                }

                int repeatMode = service.getRepeatMode();
                // A repeat mode other than these three leaves the repeat icon at its layout
                // default.
                if (repeatMode == MusicService.REPEAT_MODE_NONE) {
                    appWidgetViews.setImageViewResource(R.id.btn_repeat, R.drawable.ic_repeat);
                } else if (repeatMode == MusicService.REPEAT_MODE_ALL) {
                    appWidgetViews.setImageViewResource(R.id.btn_repeat, R.drawable.ic_repeat_active);
                } else if (repeatMode == MusicService.REPEAT_MODE_THIS) {
                    appWidgetViews.setImageViewResource(R.id.btn_repeat, R.drawable.ic_repeat_current_song_active);
                }

                int progress = service.getSongProgressMillis();
                appWidgetViews.setTextViewText(R.id.tv_duration, MusicUtils.formatDuration(song.duration));
                appWidgetViews.setTextViewText(R.id.tv_position, MusicUtils.formatDuration(progress));
                // The duration label uses the Song's stored duration, while the bar's percentage
                // uses the service's current duration; the bar's max is 100.
                appWidgetViews.setProgressBar(R.id.progress_bar, 100, MusicUtils.getProgressPercent(progress, service.getSongDurationMillis()), false);
            }

            // The play button shows the pause icon while playing, using the state read at the
            // start of this method.
            appWidgetViews.setImageViewResource(R.id.btn_play, isPlaying ? R.drawable.app_widget_btn_pause : R.drawable.app_widget_btn_play);
            appWidgetViews.setImageViewResource(R.id.btn_next, R.drawable.app_widget_btn_next);
            appWidgetViews.setImageViewResource(R.id.btn_prev, R.drawable.app_widget_btn_prev);
            pushUpdate(service, appWidgetViews, appWidgetIds);
        } else {
            appWidgetViews.setViewVisibility(R.id.no_song_title, View.VISIBLE);
            appWidgetViews.setViewVisibility(R.id.info_container, View.GONE);
            pushUpdate(service, appWidgetViews, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x2";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }
}
