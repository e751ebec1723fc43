/*
 * Renders the large player widget, including a queue-position label and artwork sized to the
 * screen, from the music service's state. updateWidget pushes the text and controls at once
 * through updateViews, then schedules a Runnable on the instance Handler that first fires after
 * one second. On each tick taken while the app is not in the foreground, that Runnable redraws the
 * views and starts an artwork load whose callback pushes a partial update holding only the image.
 * The tick reposts itself every second while the service is playing. Artwork is requested only
 * from that tick, so after a background update it first appears about a second later.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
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
import com.obralix.music.pservices.util.DisplayUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

public class AppWidget_4x5 extends BaseAppWidget {
    private static AppWidget_4x5 instance = null;
    /**
     * Created with the instance, so the refresh ticks run on the Looper of the thread that builds
     * the singleton.
     */
    private Handler handler = new Handler();
    /**
     * The currently scheduled refresh, kept so the next updateWidget call can remove it before
     * posting its replacement.
     */
    private Runnable updateTask = null;
    /**
     * The pending artwork target, cleared before each new request so an older load is cancelled.
     */
    private Target<Bitmap> imageTarget;

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls cannot create
     * two objects with separate handler and target state.
     */
    public synchronized static AppWidget_4x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x5();
        }

        return instance;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_4x5;
    }

    @Override
    public void updateWidget(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_big_4x5");
        // A null service ends the call before appWidgetIds or the scheduled tick change.
        if(service == null) {
            return;
        }

        this.appWidgetIds = appWidgetIds;

        if(handler == null) {
            handler = new Handler();
        }

        // Only text and controls are pushed here; art is loaded by the tick below, and only when
        // the app is in the background.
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

                // In the foreground the tick neither redraws nor loads artwork, but it still
                // reposts while playing, so a later move to the background is picked up within
                // about a second.
                if (!BaseApplication.isInForeground) {
                    updateViews(service, appWidgetIds);
                    // The song is read again on every tick, so a track change between ticks is
                    // reflected in the art that gets requested.
                    final Song song = PreferenceHelper.getCurrentSong(service);
                    // The shorter screen side sets the square target; for example, a 1080 by 2340
                    // screen gives a 1080 by 1080 target.
                    final Point point = DisplayUtils.getScreenSize(service);
                    final int size = Math.min(point.x, point.y);
                    final Context context = service.getApplicationContext();
                    service.runTask(new Runnable() {
                        @Override
                        public void run() {
                            if (imageTarget != null)
                                Glide.clear(imageTarget);
                            // Unlike the other widgets, this one applies no centerCrop,
                            // prepareBitmap or rounding; the bitmap Glide delivers for the size by
                            // size target is shown as it is.
                            imageTarget = ArtworkRequests.ArtworkRequestBuilder.
                                    create(Glide.with(context), song).setForceReload(true).build().build().into(new SimpleTarget<Bitmap>(size, size) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    updateImage(bitmap);

                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // On failure the image is still replaced, so art from a
                                    // previous song is not left on the widget.
                                    super.onLoadFailed(e, errorDrawable);
                                    updateImage(null);
                                }

                                private void updateImage(Bitmap bitmap) {
                                    // A new RemoteViews holding only the image action is sent as a
                                    // partial update, leaving the text from updateViews in place.
                                    RemoteViews appWidgetViews = new RemoteViews(service.getPackageName(), getLayoutId(service));

                                    if (bitmap != null) {
                                        appWidgetViews.setImageViewBitmap(R.id.image, bitmap);
                                    } else {
                                        // fall back to the default album art
                                        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_artwork);
                                        appWidgetViews.setImageViewBitmap(R.id.image, defaultBitmap);
                                    }

                                    pushPartialUpdate(service, appWidgetViews, appWidgetIds);
                                }
                            });
                        }
                    });
                }

                // Reposting only while playing stops the loop one tick after playback pauses; the
                // next updateWidget call restarts it.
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
        return new int[]{250, 350, 4};
    }

    /**
     * Builds and pushes the full widget state from the stored current song; unlike updateWidget,
     * it leaves appWidgetIds unchanged.
     */
    private void updateViews(MusicService service, int[] appWidgetIds) {
        if(service == null) {
            return;
        }

        RemoteViews appWidgetViews = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, appWidgetViews);

        boolean isPlaying = service.isPlaying();
        Song song = PreferenceHelper.getCurrentSong(service);

        // A cursorId of -1 means no current song; in that case only the empty label is shown.
        if(song.cursorId != -1) {
            // hide the empty-song label and show the playback controls
            appWidgetViews.setViewVisibility(R.id.no_song_title, View.GONE);
            appWidgetViews.setViewVisibility(R.id.info_container, View.VISIBLE);

            // When title and artist are both empty, the title and subtitle views are hidden one by
            // one, and the queue index, times, progress, shuffle and repeat keep their layout
            // defaults because they are set only below.
            if(TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                appWidgetViews.setViewVisibility(R.id.title, View.GONE);
                appWidgetViews.setViewVisibility(R.id.text, View.GONE);
            } else {
                appWidgetViews.setViewVisibility(R.id.title, View.VISIBLE);
                appWidgetViews.setViewVisibility(R.id.text, View.VISIBLE);
                appWidgetViews.setTextViewText(R.id.title, song.title);
                // position in the queue, e.g. "3/12"
                appWidgetViews.setTextViewText(R.id.text_index, (service.getCurrentIndex() + 1) + "/" + service.getPlayingQueue().size());
                // The subtitle comes from the base class's getSongSubtitle rather than the bare
                // artist name that the 4x2 and 5x2 widgets use.
                appWidgetViews.setTextViewText(R.id.text, getSongSubtitle(song));

                int progress = service.getSongProgressMillis();
                appWidgetViews.setTextViewText(R.id.tv_duration, MusicUtils.formatDuration(song.duration));
                appWidgetViews.setTextViewText(R.id.tv_position, MusicUtils.formatDuration(progress));
                // Here both the percentage and the duration label use the Song's stored duration;
                // with the bar's max at 100, the value is read as a percent.
                appWidgetViews.setProgressBar(R.id.progress_bar, 100, MusicUtils.getProgressPercent(progress, song.duration), false);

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
        return "app_widget_big_4x5";
    }

    @Override
    public int getWidgetType() {
        return 5;
    }
}
