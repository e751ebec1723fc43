package com.obralix.music.pservices.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import com.utility.UtilsLib;

public class BlurUtils {
    // The wallpaper is drawn this many times smaller, then stretched back: that smooths it into a blur.
    private static final int SCALE = 16;

    /**
     * A widget background of widthDp x heightDp: the blurred wallpaper under the overlay, cut to the overlay's
     * corners. Without a readable wallpaper (apps may not read it) only the overlay is drawn.
     */
    public static Bitmap blur(Context context, int widthDp, int heightDp, Drawable overlay) {
        int width = UtilsLib.convertDPtoPixel(context, widthDp);
        int height = UtilsLib.convertDPtoPixel(context, heightDp);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable wallpaper = wallpaper(context);
        if (wallpaper != null) {
            if (overlay instanceof GradientDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                float radius = ((GradientDrawable) overlay).getCornerRadius();
                Path corners = new Path();
                corners.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
                canvas.clipPath(corners);
            }
            Bitmap small = Bitmap.createBitmap(Math.max(1, width / SCALE), Math.max(1, height / SCALE), Bitmap.Config.ARGB_8888);
            wallpaper.setBounds(0, 0, small.getWidth(), small.getHeight());
            wallpaper.draw(new Canvas(small));
            canvas.drawBitmap(small, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        overlay.setBounds(0, 0, width, height);
        overlay.draw(canvas);
        return bitmap;
    }

    private static Drawable wallpaper(Context context) {
        try {
            return WallpaperManager.getInstance(context).getDrawable();
        } catch (RuntimeException e) {
            // Reading the wallpaper needs a permission apps don't get on newer systems.
            return null;
        }
    }
}
