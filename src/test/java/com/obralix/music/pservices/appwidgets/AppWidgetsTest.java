/*
 * Tests the seven home-screen widget providers and their configure activities, using native
 * graphics and the WidgetHost and NoWallpaper shadows. setUp writes two tagged WAV files, embeds a
 * red 8×8 PNG cover in the first, scans them with MediaScanner and sorts the results by title, so
 * index 0 is "One" and index 1 is "Two". placeAll creates one widget of each kind, and play binds
 * and opens the queue paused. The tests read the views from ShadowAppWidgetManager, click buttons,
 * hand the started service intent to the service, and then check texts, icon resources and pixel
 * colours. Glide and the scanner answer from other threads, so results are awaited with waitFor.
 */
package com.obralix.music.pservices.appwidgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obralix.music.BaseApplication;
import com.obralix.music.R;
import com.obralix.music.actions.MediaScanner;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.TestAudio;
import com.obralix.music.data.models.Song;
import com.obralix.music.device.MediaStoreProvider;
import com.obralix.music.device.PlaybackDevice;
import com.obralix.music.device.NoWallpaper;
import com.obralix.music.device.WidgetHost;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.BaseAppWidget;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WidgetHost.class, NoWallpaper.class})
public class AppWidgetsTest {
    // The cover's solid colour, so a sampled pixel can tell whether the embedded cover is shown.
    private static final int COVER = Color.RED;

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private MusicService service;
    private MusicPlayer.ServiceToken token;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        DataManager.getInstance().init(app);
        MediaStoreProvider.install();
        service = PlaybackDevice.install(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The home screen is showing, not the app.
        BaseApplication.isInForeground = false;
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Only one.wav gets the artwork below; two.wav stays without a picture.
        File one = TestAudio.wav(new File(music, "one.wav"), "One", "Stones", "Ann", 1, 2001);
        TestAudio.wav(new File(music, "two.wav"), "Two", "Blue", "Bob", 2, 2001);
        AudioFile audio = AudioFileIO.read(one);
        // An 8×8 bitmap filled with COVER, compressed as PNG, which is lossless, so every pixel
        // stays exactly red.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(COVER);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(png.toByteArray());
        artwork.setMimeType("image/png");
        audio.getTag().setField(artwork);
        audio.commit();
        List<List<Song>> scanned = new ArrayList<>();
        new MediaScanner(app, new MediaScanner.ScanListener() {
            public void onScanStarted() {
            }

            public void onPathAdded(String fileAdded) {
            }

            public void onComplete(List<Song> found) {
                scanned.add(found);
            }
        }).startScan();
        // waitFor polls for about 5 s at most, idling the main looper between polls.
        assertTrue(waitFor(() -> !scanned.isEmpty()));
        songs = scanned.get(0);
        // Sorting by title makes the queue order "One", "Two" whatever order the scan returned.
        songs.sort((a, b) -> a.title.compareTo(b.title));
    }

    @After
    public void tearDown() {
        MusicPlayer.unbind(token);
        // The configure screen's binding is the application's, which outlives the test.
        MusicPlayer.instance = null;
        BaseApplication.isInForeground = true;
    }

    private Map<Class<? extends BaseAppWidget>, Integer> placeAll() {
        // A LinkedHashMap keeps creation order, so the widgets are checked, and named in failures,
        // in a fixed order.
        Map<Class<? extends BaseAppWidget>, Integer> placed = new LinkedHashMap<>();
        placed.put(AppWidget_4x1_Card.class, widgets.createWidget(AppWidget_4x1_Card.class, R.layout.app_widget_4x1_card));
        placed.put(AppWidget_4x1_Classic.class, widgets.createWidget(AppWidget_4x1_Classic.class, R.layout.app_widget_4x1_classic));
        placed.put(AppWidget_4x2.class, widgets.createWidget(AppWidget_4x2.class, R.layout.app_widget_4x2));
        placed.put(AppWidget_4x5.class, widgets.createWidget(AppWidget_4x5.class, R.layout.app_widget_4x5));
        placed.put(AppWidget_5x1.class, widgets.createWidget(AppWidget_5x1.class, R.layout.app_widget_5x1));
        placed.put(AppWidget_5x2.class, widgets.createWidget(AppWidget_5x2.class, R.layout.app_widget_5x2));
        placed.put(AppWidget_5x5.class, widgets.createWidget(AppWidget_5x5.class, R.layout.app_widget_5x5));
        // Lets the providers' first update draw their views before they are read.
        idle(0);
        return placed;
    }

    private void play() {
        token = MusicPlayer.bind(app, null);
        // Delivers the bind before the queue is opened.
        idle(0);
        // Paused: the files last a second.
        MusicPlayer.openQueue(songs, 0, false);
        // The 4x5, 5x2 and 5x5 load their cover on the tick one second later.
        idle(1000);
    }

    @Test
    public void everyWidgetShowsItsEmptyStateThenTheSongWithItsCoverOrThePlaceholder() {
        Map<Class<? extends BaseAppWidget>, Integer> placed = placeAll();
        for (int id : placed.values()) {
            View view = widgets.getViewFor(id);
            // With no song loaded, every widget shows its empty title and hides the song title.
            assertTrue(shown(view, R.id.no_song_title));
            assertFalse(shown(view, R.id.title));
        }

        play();
        for (Map.Entry<Class<? extends BaseAppWidget>, Integer> widget : placed.entrySet()) {
            String name = widget.getKey().getSimpleName();
            // The cover arrives asynchronously through Glide, so the red centre pixel is polled
            // for.
            assertTrue(name, waitFor(() -> cover(widgets.getViewFor(widget.getValue())) == COVER));
            assertTrue(name, shown(widgets.getViewFor(widget.getValue()), R.id.title));
            // A launcher redrawing the widget from its last full views still has the texts: the cover came apart.
            widgets.reconstructWidgetViewAsIfPhoneWasRotated(widget.getValue());
            View view = widgets.getViewFor(widget.getValue());
            assertFalse(name, shown(view, R.id.no_song_title));
            assertEquals(name, "One", text(view, R.id.title));
            assertTrue(name, text(view, R.id.text).startsWith("Ann"));
            if (view.findViewById(R.id.text_index) != null) {
                // "1/2" means the first song of a two-song queue; checked only where the layout
                // has this view.
                assertEquals(name, "1/2", text(view, R.id.text_index));
            }
            if (view.findViewById(R.id.tv_duration) != null) {
                // Each file lasts one second, which is written as "00:01".
                assertEquals(name, "00:01", text(view, R.id.tv_duration));
            }
            if (view.findViewById(R.id.progress_bar) != null) {
                assertEquals(name, 100, ((android.widget.ProgressBar) view.findViewById(R.id.progress_bar)).getMax());
            }
        }

        // The second file has no picture: the placeholder replaces the first song's cover.
        MusicPlayer.playNext();
        // One second of looper time lets the widgets that load their cover on the tick do so for
        // the new song.
        idle(1000);
        for (int id : placed.values()) {
            assertTrue(waitFor(() -> cover(widgets.getViewFor(id)) != COVER));
            assertEquals("Two", text(widgets.getViewFor(id), R.id.title));
            // The placeholder's centre pixel is fully opaque, so a drawing did replace the cover.
            assertEquals(255, Color.alpha(cover(widgets.getViewFor(id))));
        }
    }

    @Test
    public void controlsSendTheServiceTheirActionsAndTheWidgetsFollow() {
        Map<Class<? extends BaseAppWidget>, Integer> placed = placeAll();
        play();
        int classic = placed.get(AppWidget_4x1_Classic.class);
        int big = placed.get(AppWidget_5x5.class);

        // The queue was opened paused, so the classic widget shows its play icon.
        assertEquals(R.drawable.app_widget_btn_play, icon(classic, R.id.btn_play));
        click(classic, R.id.btn_play);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(R.drawable.app_widget_btn_pause, icon(classic, R.id.btn_play));
        // While playing, the 5x5 shows its pause drawable on the same toggle.
        assertEquals(R.drawable.skn_btn_widget_next_pause, icon(big, R.id.but_next_pause));
        click(big, R.id.but_next_pause);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(R.drawable.skn_btn_widget_next_play_selector, icon(big, R.id.but_next_pause));

        // Clicks alternate between the two widgets, and each result is read from the other widget,
        // so the service must update every widget.
        click(classic, R.id.btn_next);
        assertEquals("Two", text(widgets.getViewFor(big), R.id.title));
        click(big, R.id.but_previous);
        assertEquals("One", text(widgets.getViewFor(classic), R.id.title));
        click(big, R.id.but_next);
        assertEquals("2/2", text(widgets.getViewFor(big), R.id.text_index));
        click(classic, R.id.btn_prev);
        assertEquals("One", text(widgets.getViewFor(big), R.id.title));

        // Each widget maps the same shuffle and repeat modes to drawables of its own.
        click(classic, R.id.btn_shuffle);
        assertEquals(MusicService.SHUFFLE_MODE_SHUFFLE, MusicPlayer.getShuffleMode());
        assertEquals(R.drawable.app_widget_btn_shuffle_song_on, icon(classic, R.id.btn_shuffle));
        assertEquals(R.drawable.skn_btn_widget_suffle_selector, icon(big, R.id.but_suffle));
        click(big, R.id.but_suffle);
        assertEquals(MusicService.SHUFFLE_MODE_NONE, MusicPlayer.getShuffleMode());

        // Repeat goes from none to all with the first click and from all to this with the second.
        click(classic, R.id.btn_repeat);
        assertEquals(MusicService.REPEAT_MODE_ALL, MusicPlayer.getRepeatMode());
        assertEquals(R.drawable.app_widget_btn_repeat, icon(classic, R.id.btn_repeat));
        assertEquals(R.drawable.skn_btn_widget_repeat_one_selector, icon(big, R.id.but_repetition));
        click(big, R.id.but_repetition);
        assertEquals(MusicService.REPEAT_MODE_THIS, MusicPlayer.getRepeatMode());
        assertEquals(R.drawable.ic_repeat_current_song_active, icon(placed.get(AppWidget_4x2.class), R.id.btn_repeat));
    }

    @Test
    public void configureScreensShowTheirPreviewAndOkSavesTheLookAndUpdatesTheWidget() {
        for (Class<? extends DialogBlurActivity> screen : new Class[]{Act_4x1_Card_DialogBlurActivity.class,
                Act_4x1_Classic_DialogBlurActivity.class, Act_4x2_DialogBlurActivity.class, Act_4x5_DialogBlurActivity.class,
                Act_5x1_DialogBlurActivity.class, Act_5x2_DialogBlurActivity.class, Act_5x5_DialogBlurActivity.class}) {
            // Built without a widget id, each configure screen still inflates a preview with its
            // info container and background.
            Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
            View preview = ((ViewGroup) activity.findViewById(R.id.flPrevContainer)).getChildAt(0);
            assertTrue(screen.getSimpleName(), shown(preview, R.id.info_container));
            assertNotNull(((ImageView) preview.findViewById(R.id.iv_background)).getDrawable());
        }

        int id = widgets.createWidget(AppWidget_4x2.class, R.layout.app_widget_4x2);
        idle(0);
        // A fresh widget's background centre has an alpha of 128 ± 1, about half of 255.
        assertEquals(128, Color.alpha(background(id, false)), 1);
        Activity activity = Robolectric.buildActivity(Act_4x2_DialogBlurActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ((SeekBar) activity.findViewById(R.id.sbOverlay)).setProgress(30);
        ((CheckBox) activity.findViewById(R.id.ckEnableRound)).performClick();
        ImageView preview = activity.findViewById(R.id.flPrevContainer).findViewById(R.id.iv_background);
        Bitmap previewed = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // With round corners on, the corner pixel is fully transparent.
        assertEquals(0, Color.alpha(previewed.getPixel(0, 0)));
        // An overlay of 30 gives 0.3 × 255 = 76.5, which is checked as 77 ± 1.
        assertEquals(77, Color.alpha(previewed.getPixel(previewed.getWidth() / 2, previewed.getHeight() / 2)), 1);

        activity.findViewById(R.id.btOk).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // OK hands back the configured widget id in the result intent.
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The overlay progress of 30 is stored as an opacity of 0.3, together with the
        // round-corner flag.
        assertEquals(0.3f, AppWidgetManager2.getInstance().getBlur(app, id).opacity, 0.001);
        assertTrue(AppWidgetManager2.getInstance().getBlur(app, id).roundCorners);
        // The service (bound now, as no screen had it) redraws the widget with its new look.
        idle(100);
        // After the redraw the placed widget matches the preview: centre alpha 77 and a
        // transparent corner.
        assertEquals(77, Color.alpha(background(id, false)), 1);
        assertEquals(0, Color.alpha(background(id, true)));
    }

    private void click(int widgetId, int buttonId) {
        // Clears earlier starts so that getNextStartedService returns the intent from this click.
        shadowOf(app).clearStartedServices();
        widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
        idle(0);
        // The system hands the started intent to the running service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), intent.getComponent().getClassName());
        // The intent is handed to onStartCommand by hand, and the idle after it lets the widgets
        // redraw.
        service.onStartCommand(intent, 0, 1);
        idle(0);
    }

    private int icon(int widgetId, int viewId) {
        ImageView view = widgets.getViewFor(widgetId).findViewById(viewId);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which is
        // compared with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int background(int widgetId, boolean corner) {
        ImageView view = widgets.getViewFor(widgetId).findViewById(R.id.iv_background);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The corner pixel (0, 0) shows rounding; the centre pixel shows the overlay opacity.
        return corner ? bitmap.getPixel(0, 0) : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int cover(View widget) {
        ImageView image = widget.findViewById(R.id.image);
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            // A non-bitmap drawable gives 0, which never equals COVER, so a waitFor for the red
            // cover keeps polling.
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean shown(View root, int id) {
        // Walks up from the view to root itself, and any ancestor that is not VISIBLE makes the
        // view count as hidden.
        for (View view = root.findViewById(id); view != root.getParent(); view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Glide and the scanner work on their own threads and answer on the main one.
    private static boolean waitFor(BooleanSupplier done) {
        // Up to 500 rounds of 10 ms, about 5 s; each round runs the main looper so that results
        // posted there from other threads are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so the result is the condition itself rather than whether the loop
        // ran out.
        return done.getAsBoolean();
    }
}
