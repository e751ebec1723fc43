package com.obralix.music.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;

import com.obralix.music.data.models.WidgetBlur;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.BaseAppWidget;
import com.obralix.music.pservices.util.BlurUtils;
import com.obralix.music.ui.theme.ThemeColors;
import com.obralix.music.ui.theme.ThemeManager;
import com.obralix.music.utils.ToastUtils;
import com.utility.UtilsLib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's home-screen widgets: each one's blur settings (kept in the preferences) and the background they
 * give, and the redraw the service asks for.
 */
public class AppWidgetManager2 {
    private static final String KEY_BLUR = "com.obralix.music.mp3.mp3player" + "WIDGET_BLUR_";
    // The dialog's starting look, for widgets never configured.
    private static final float DEFAULT_OPACITY = 0.5f;

    private static AppWidgetManager2 instance;
    // The last background of each widget id and what it was drawn from.
    private final Map<Integer, Bitmap> backgrounds = new HashMap<>();
    private final Map<Integer, String> backgroundKeys = new HashMap<>();

    public static synchronized AppWidgetManager2 getInstance() {
        if (instance == null) {
            instance = new AppWidgetManager2();
        }
        return instance;
    }

    public void updateBlur(Context context, WidgetBlur blur) {
        prefs(context).edit().putString(KEY_BLUR + blur.appWidgetId, blur.opacity + "," + blur.roundCorners).apply();
    }

    public WidgetBlur getBlur(Context context, int appWidgetId) {
        String value = prefs(context).getString(KEY_BLUR + appWidgetId, null);
        if (value == null) {
            return new WidgetBlur(appWidgetId, DEFAULT_OPACITY, false);
        }
        String[] parts = value.split(",");
        return new WidgetBlur(appWidgetId, Float.parseFloat(parts[0]), Boolean.parseBoolean(parts[1]));
    }

    /** The theme's gradient over the blurred wallpaper, with the widget's opacity and corners; size in dp. */
    public synchronized Bitmap getBackground(Context context, int appWidgetId, int[] size) {
        WidgetBlur blur = getBlur(context, appWidgetId);
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        String key = blur.opacity + "," + blur.roundCorners + "," + colors.startColor + "," + Arrays.toString(size);
        if (!key.equals(backgroundKeys.get(appWidgetId))) {
            GradientDrawable overlay = ToastUtils.createBackground(context, colors.startColor, colors.endColor);
            overlay.setCornerRadius(blur.roundCorners ? UtilsLib.convertDPtoPixel(context, size[2]) : 0);
            overlay.setAlpha(Math.round(255 * blur.opacity));
            backgrounds.put(appWidgetId, BlurUtils.blur(context, size[0], size[1], overlay));
            backgroundKeys.put(appWidgetId, key);
        }
        return backgrounds.get(appWidgetId);
    }

    /** Redraws the widgets of that name (all when null) on the ids given, or on every placed one. */
    public void updateWidgets(MusicService service, String name, int[] appWidgetIds) {
        for (BaseAppWidget widget : new BaseAppWidget[]{AppWidget_4x1_Card.getInstance(), AppWidget_4x1_Classic.getInstance(),
                AppWidget_4x2.getInstance(), AppWidget_4x5.getInstance(), AppWidget_5x1.getInstance(),
                AppWidget_5x2.getInstance(), AppWidget_5x5.getInstance()}) {
            if (name != null && !name.equals(widget.getWidgetName())) {
                continue;
            }
            int[] ids = appWidgetIds != null ? appWidgetIds
                    : AppWidgetManager.getInstance(service).getAppWidgetIds(new ComponentName(service, widget.getClass()));
            if (ids != null && ids.length > 0) {
                widget.updateWidget(service, ids);
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
