/*
 * Keeps a home-screen widget layout in step with the music service's current song and playback
 * state. Each updateWidget call builds and pushes the full widget views right away, then starts a
 * Handler loop that ticks once a second. A tick rebuilds the views and reloads the artwork only
 * while the app is not in the foreground, and it posts itself again only while the service reports
 * playing. The artwork load is handed to service.runTask, and the resulting bitmap, or the default
 * artwork on failure, is sent as a partial update. The handler, loop task and Glide target are
 * held by the single shared instance, so a new updateWidget call replaces the loop of an earlier
 * one.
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

public class AppWidget_5x5 extends BaseAppWidget {
    /**
     * Created lazily by getInstance, so every caller shares the handler, loop task and artwork
     * target below.
     */
    private static AppWidget_5x5 instance;

    /**
     * Handler() binds to the Looper of the thread that builds the instance, and each tick of
     * updateTask runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The pending one-second refresh loop, or null before the first updateWidget call.
     */
    private Runnable updateTask = null;
    /**
     * The last Glide target. It is cleared before each new artwork load so that the earlier load
     * is cancelled first.
     */
    private Target<Bitmap> request;

    /**
     * Synchronized so that two threads racing here cannot create two instances.
     */
    public static synchronized AppWidget_5x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x5();
        }

        return instance;
    }

    /**
     * Pushes the current state right away, then refreshes the widget and its artwork
     * every second while the service is playing.
     */
    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x5");

        if (service == null) {
            return;
        }

        // Saved to the inherited appWidgetIds field as well as being captured by the loop below.
        this.appWidgetIds = appWidgetIds;

        if (handler == null) {
            handler = new Handler();
        }

        // Gives an immediate full update, so the widget does not wait a second for the first tick.
        buildViews(service, appWidgetIds);

        // Stop the refresh loop of a previous call before starting a new one
        if (updateTask != null) {
            handler.removeCallbacks(updateTask);
        }

        updateTask = new Runnable() {
            @Override
            public void run() {
                if (service == null) return;
                // Views and artwork refresh only while the app is not in the foreground. The
                // reschedule further down runs either way, so the loop keeps ticking while the app
                // is visible.
                if (!BaseApplication.isInForeground) {
                    buildViews(service, appWidgetIds);

                    Song song = PreferenceHelper.getCurrentSong(service);

                    Point point = DisplayUtils.getScreenSize(service);
                    // The artwork target is a square of the smaller screen side; for example,
                    // 1080x1920 gives 1080x1080 pixels.
                    int size = Math.min(point.x, point.y);

                    final Context applicationContext = service.getApplicationContext();
                    // The Glide request is set up inside the service's runTask rather than
                    // directly on this handler tick.
                    service.runTask(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels a load still pending from an earlier tick, so that two loads
                            // do not both push an image.
                            if (request != null) {
                                Glide.clear(request);
                            }
                            // Requests the current song's artwork at size x size. The result
                            // arrives in exactly one of the two callbacks below.
                            request = ArtworkRequests.ArtworkRequestBuilder.create(Glide.with(applicationContext), song)
                                    .setForceReload(true)
                                    .build()
                                    .build()
                                    .into(new SimpleTarget<Bitmap>(size, size) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            setImage(resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable drawable) {
                                            super.onLoadFailed(e, drawable);
                                            // A failed load still updates the widget, showing the
                                            // default artwork in place of a stale image.
                                            setImage(null);
                                        }

                                        private void setImage(final Bitmap bm) {
                                            // A new RemoteViews that sets only the image and is
                                            // pushed as a partial update, so the text and buttons
                                            // from buildViews stay as they are.
                                            RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(applicationContext));
                                            if (bm == null) {
                                                views.setImageViewBitmap(R.id.image,
                                                        BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.default_artwork));
                                            } else {
                                                views.setImageViewBitmap(R.id.image, bm);
                                            }

                                            pushPartialUpdate(service, views, appWidgetIds);
                                        }
                                    });
                        }
                    });
                }
                // The loop stops once playback stops, and a later updateWidget call starts it
                // again.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.removeCallbacks(updateTask);
        // The first tick runs one second after the immediate build above.
        handler.postDelayed(updateTask, 1000);
    }

    @Override
    protected int[] getDefaultSize() {
        return new int[]{350, 550, 4};
    }

    /**
     * Update all active widget instances by pushing changes
     */
    private void buildViews(MusicService service, int[] appWidgetIds) {
        // Each call starts from a fresh RemoteViews and pushUpdate sends it as a full update, so
        // any view state not set here is left as the layout defines it.
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        // Applies the base class's button wiring to this new RemoteViews before the state is
        // filled in.
        linkButtons(service, views);

        boolean isPlaying = service.isPlaying();
        Song song = PreferenceHelper.getCurrentSong(service);

        // A cursorId of -1 means there is no current song, and the else branch shows only the "no
        // song" title.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.no_song_title, View.GONE);
            views.setViewVisibility(R.id.info_container, View.VISIBLE);

            // When both title and artist are empty, the two text rows are hidden and the index,
            // progress, repeat and shuffle views are left unset.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.title, View.GONE);
                views.setViewVisibility(R.id.text, View.GONE);
            } else {
                views.setViewVisibility(R.id.title, View.VISIBLE);
                views.setViewVisibility(R.id.text, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                // Shown 1-based: index 0 in a 12-song queue reads "1/12".
                views.setTextViewText(R.id.text_index, (service.getCurrentIndex() + 1) + "/" + service.getPlayingQueue().size());
                views.setTextViewText(R.id.text, getSongSubtitle(song));
                // The bar's maximum is 100, so the value from getProgressPercent is read as a
                // percentage of song.duration.
                views.setProgressBar(R.id.progress_bar, 100, MusicUtils.getProgressPercent(service.getSongProgressMillis(), song.duration), false);

                // Repeat mode 1 gets the repeat-one icon, and any other mode gets the plain repeat
                // icon.
                if (service.getRepeatMode() == 1) {
                    views.setImageViewResource(R.id.but_repetition, R.drawable.skn_btn_widget_repeat_one_selector);
                } else {
                    views.setImageViewResource(R.id.but_repetition, R.drawable.skn_btn_widget_repeat_selector);
                }

                int shuffleMode = service.getShuffleMode();
                // Shuffle modes 0, 1 and 2 each map to their own icon. Any other value sets no
                // icon, so the layout's default shows.
                if (shuffleMode == 0) {
                    views.setImageViewResource(R.id.but_suffle, R.drawable.skn_btn_widget_suffle);
                } else if (shuffleMode == 1) {
                    views.setImageViewResource(R.id.but_suffle, R.drawable.skn_btn_widget_suffle_selector);
                } else if (shuffleMode == 2) {
                    views.setImageViewResource(R.id.but_suffle, R.drawable.skn_btn_widget_suffle_smart_selector);
                }
            }
            // Shows the pause drawable while playing and the play drawable otherwise.
            views.setImageViewResource(R.id.but_next_pause, isPlaying
                    ? R.drawable.skn_btn_widget_next_pause : R.drawable.skn_btn_widget_next_play_selector);
            views.setImageViewResource(R.id.but_previous, R.drawable.skn_btn_widget_previous_selector);
            views.setImageViewResource(R.id.but_next, R.drawable.skn_btn_widget_next_selector);

            pushUpdate(service, views, appWidgetIds);
        } else {
            // With no song, the info container is hidden but the pushed views still carry the
            // button wiring from linkButtons.
            views.setViewVisibility(R.id.no_song_title, View.VISIBLE);
            views.setViewVisibility(R.id.info_container, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x5;
    }

    @Override
    public int getWidgetType() {
        return 5;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x5";
    }
}
