/*
 * Draws the 4x1 classic home-screen widget from the music service in two pushes. updateWidget sets
 * visibility, title, subtitle, repeat, shuffle and transport icons and sends them at once. A Glide
 * cover load queued with service.runTask then fills the image and sends the same RemoteViews
 * again. Instances come from a synchronized lazy singleton, so the target field and the static
 * size and radius caches carry over between calls.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.obralix.music.R;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.BaseAppWidget;
import com.obralix.music.pservices.artwork.ArtworkRequests;
import com.utility.DebugLog;

public class AppWidget_4x1_Classic extends BaseAppWidget {
    /**
     * Last artwork request. It is null only before the first load and is handed to Glide.clear before
     * being replaced.
     */
    private Target<Bitmap> target;

    // Use same artwork size for all layouts
    private static int artworkSize;
    /**
     * Cached together with artworkSize on the first update; 0 stands for not yet read, so a zero
     * dimension would be re-read each call.
     */
    private static float cornerRadius;

    private static AppWidget_4x1_Classic instance;

    /**
     * Synchronized lazy creation gives one shared instance, so a single target field serves every
     * update.
     */
    public synchronized static AppWidget_4x1_Classic getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Classic();
        }

        return instance;
    }

    @Override
    public void updateWidget(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_classic");
        // Returns before storing appWidgetIds when service is null, leaving the previous ids in
        // place.
        if (service == null) {
            return;
        } else {
            this.appWidgetIds = appWidgetIds;
        }

        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        linkButtons(service, views);

        boolean isPlaying = service.isPlaying();
        final Song song = PreferenceHelper.getCurrentSong(service);

        // A cursorId of -1 swaps the player for the init button, pushes, and returns before any
        // icon or cover work.
        if (song.cursorId == -1) {
            views.setViewVisibility(R.id.btn_init, View.VISIBLE);
            views.setViewVisibility(R.id.m_player, View.GONE);
            pushUpdate(service, views, appWidgetIds);
            return;
        } else {
            views.setViewVisibility(R.id.btn_init, View.GONE);
            views.setViewVisibility(R.id.m_player, View.VISIBLE);
        }

        // The block hides only when title and artist are both empty; an artist-only song still
        // shows it.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            views.setViewVisibility(R.id.layout_title, View.GONE);
        } else {
            views.setViewVisibility(R.id.layout_title, View.VISIBLE);
            views.setTextViewText(R.id.title, song.title);
            // The subtitle view is made visible explicitly here, unlike the card widget, which
            // only sets its text.
            views.setViewVisibility(R.id.text, View.VISIBLE);
            views.setTextViewText(R.id.text, getSongSubtitle(song));
        }

        // Repeat mode 1 maps to app_widget_btn_repeat; every other value, including 0, shows
        // app_widget_btn_repeat_1.
        if (service.getRepeatMode() == 1) {
            views.setImageViewResource(R.id.btn_repeat, R.drawable.app_widget_btn_repeat);
        } else {
            views.setImageViewResource(R.id.btn_repeat, R.drawable.app_widget_btn_repeat_1);
        }

        int playMode = service.getShuffleMode();

        // Shuffle modes 0, 1 and 2 each pick an icon. Any other value adds no image action for
        // btn_shuffle.
        if (playMode == 0) {
            views.setImageViewResource(R.id.btn_shuffle, R.drawable.app_widget_btn_shuffle_on);
        } else if (playMode == 1) {
            views.setImageViewResource(R.id.btn_shuffle, R.drawable.app_widget_btn_shuffle_song_on);
        } else if (playMode == 2) {
            views.setImageViewResource(R.id.btn_shuffle, R.drawable.app_widget_btn_shuffle_off);
        }
        views.setImageViewResource(R.id.btn_play, isPlaying ? R.drawable.app_widget_btn_pause : R.drawable.app_widget_btn_play);
        views.setImageViewResource(R.id.btn_prev, R.drawable.app_widget_btn_prev);
        views.setImageViewResource(R.id.btn_next, R.drawable.app_widget_btn_next);
        // First push: text and button icons appear without waiting for the cover.
        pushUpdate(service, views, appWidgetIds);

        // Load the album cover async and push it there
        if (artworkSize == 0) {
            // Uses app_widget_art_size rather than the card widget's art size, but the same card
            // radius below.
            artworkSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_art_size);
        }

        if (cornerRadius == 0) {
            cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
        }

        // The application context is captured for Glide and for the resource lookups inside the
        // callbacks.
        final Context context = service.getApplicationContext();

        service.runTask(new Runnable() {
            @Override
            public void run() {
                // Clearing the old target cancels its pending load, so an earlier song's cover
                // can't land after a newer one.
                if (target != null) {
                    Glide.clear(target);
                }

                target = ArtworkRequests.ArtworkRequestBuilder.create(Glide.with(context), song)
                        .setForceReload(true)
                        .build().build().centerCrop().into(new SimpleTarget<Bitmap>(artworkSize, artworkSize) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // A failed load ignores Glide's errorDrawable and falls back to
                                // fullscreen_default_art.
                                setArtwork(null);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                setArtwork(resource);
                            }

                            private void setArtwork(Bitmap bitmap) {
                                if (bitmap == null) {
                                    Bitmap bgImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.fullscreen_default_art);
                                    views.setImageViewBitmap(R.id.image, bgImage);
                                } else {
                                    Bitmap cover = prepareBitmap(context.getResources(), bitmap);
                                    // prepareBitmap runs first. createRoundedBitmap then gets
                                    // cornerRadius in the first and third radius slots and 0 in
                                    // the second and fourth.
                                    bitmap = createRoundedBitmap(cover, artworkSize, artworkSize, cornerRadius, 0, cornerRadius, 0);
                                    views.setImageViewBitmap(R.id.image, bitmap);
                                }

                                // Pushes the same views object, so the repeat, shuffle and text
                                // state is resent along with the cover.
                                pushUpdate(service, views, appWidgetIds);
                            }
                        });
            }
        });
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_classic";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }


    @Override
    public int getLayoutId(Context context) {
        // Any one of tablet, dark theme or transparent selects the transparent layout; the plain
        // classic layout is used only when all three are false.
        return (isTablet(context) || isDarkTheme(context) || isTransparent(context)) ?
                R.layout.app_widget_4x1_classic_transparent : R.layout.app_widget_4x1_classic;
    }

    @Override
    protected int[] getDefaultSize() {
        return new int[]{300, 80, 4};
    }
}
