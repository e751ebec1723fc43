/*
 * Renders the one-row player widget in a single pass, with no periodic refresh. updateWidget fills
 * one RemoteViews with buttons, song text and control icons, pushes it, and, when a song is
 * present, starts an artwork load on the service's task runner. The load callback adds the image
 * to that same RemoteViews object and pushes it again as a full update, so the second push repeats
 * every earlier setting along with the art. Art size and corner radius are static and are read
 * from resources only while still zero.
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

public class AppWidget_5x1 extends BaseAppWidget {
    private static AppWidget_5x1 instance = null;
    /**
     * Zero until first read from R.dimen.app_widget_5x1_art_size; after that it is reused as both
     * the request size and the rounded bitmap size.
     */
    private static int artSize;
    private static float cornerRadius;
    /**
     * The pending artwork target, cleared before each new request so the earlier load is
     * cancelled.
     */
    private Target<Bitmap> imageTarget;

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls cannot build
     * two instances with separate target state.
     */
    public synchronized static AppWidget_5x1 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x1();
        }

        return instance;
    }

    @Override
    protected int[] getDefaultSize() {
        return new int[]{350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // the mode checks run, but this widget always uses the same layout
        if (!isTablet(context) && !isTransparent(context)) {
            isDarkTheme(context);
        }
        return R.layout.app_widget_5x1;
    }

    @Override
    public void updateWidget(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x1_classic");
        if(service == null) {
            return;
        }

        this.appWidgetIds = appWidgetIds;

        // Final because the artwork callback writes into this same object; its later full push
        // therefore still carries the text and controls set below.
        final RemoteViews appWidgetViews = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, appWidgetViews);

        boolean isPlaying = service.isPlaying();
        final Song song = PreferenceHelper.getCurrentSong(service);

        // A cursorId of -1 means no current song; artwork is requested only inside this branch.
        if(song.cursorId != -1) {
            // hide the empty-song label and show the playback controls
            appWidgetViews.setViewVisibility(R.id.no_song_title, View.GONE);
            appWidgetViews.setViewVisibility(R.id.info_container, View.VISIBLE);

            // With title and artist both empty, the title block is hidden, and shuffle and repeat
            // keep their layout icons because they are set only in the other branch.
            if(TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                appWidgetViews.setViewVisibility(R.id.layout_title, View.GONE);
            } else {
                appWidgetViews.setViewVisibility(R.id.layout_title, View.VISIBLE);
                appWidgetViews.setTextViewText(R.id.title, song.title);
                appWidgetViews.setTextViewText(R.id.text, getSongSubtitle(song));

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

            appWidgetViews.setImageViewResource(R.id.btn_play, isPlaying ? R.drawable.app_widget_btn_pause : R.drawable.app_widget_btn_play);
            appWidgetViews.setImageViewResource(R.id.btn_next, R.drawable.app_widget_btn_next);
            appWidgetViews.setImageViewResource(R.id.btn_prev, R.drawable.app_widget_btn_prev);
            // This first push shows text and controls at once, without waiting for the artwork
            // load.
            pushUpdate(service, appWidgetViews, appWidgetIds);
            // Read lazily: the first call with a song fetches the resource, and every later call
            // reuses the stored value.
            if (artSize ==0)
                artSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_5x1_art_size);
            if (cornerRadius ==0) cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);

            final Context context = service.getApplicationContext();
            // The Glide request is built inside the service's task runner, and its callback later
            // completes the update.
            service.runTask(new Runnable() {
                @Override
                public void run() {
                    if (imageTarget != null)
                        Glide.clear(imageTarget);
                    // centerCrop into an artSize square target gives a bitmap that fills the
                    // square before it is rounded.
                    imageTarget = ArtworkRequests.ArtworkRequestBuilder.
                            create(Glide.with(context), song).setForceReload(true).build().build().centerCrop().into(new SimpleTarget<Bitmap>(artSize, artSize) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load still sets the default artwork and pushes, so art from
                            // a previous song is not left showing.
                            super.onLoadFailed(e, errorDrawable);
                            updateImage(null);
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            updateImage(bitmap);
                        }

                        private void updateImage(Bitmap bitmap) {

                            if (bitmap != null) {
                                bitmap = prepareBitmap(service.getResources(), bitmap);
                                // cornerRadius goes into the first and third of the last four
                                // arguments, whereas the 4x2 and 5x2 widgets pass it only as the
                                // first.
                                appWidgetViews.setImageViewBitmap(R.id.image, createRoundedBitmap(bitmap, artSize, artSize, cornerRadius, 0, cornerRadius, 0));
                            } else {
                                // fall back to the default album art
                                Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_artwork);
                                appWidgetViews.setImageViewBitmap(R.id.image, defaultBitmap);
                            }

                            // A full update fits here because the object already holds every
                            // action from above, so pushing it whole keeps the text while adding
                            // the image.
                            pushUpdate(service, appWidgetViews, appWidgetIds);
                        }
                    });
                }
            });
        } else {
            // With no song, no artwork request is made and only the empty label is shown.
            appWidgetViews.setViewVisibility(R.id.no_song_title, View.VISIBLE);
            appWidgetViews.setViewVisibility(R.id.info_container, View.GONE);
            pushUpdate(service, appWidgetViews, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }
}
