package com.obralix.music.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.ULocale;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.obralix.music.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.custom.glide.model.SongFileModel;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers the screens share: toasts, theme gradients, song art, sharing, the storage
 * permission and a few texts.
 */
public class ToastUtils {
    public static final int REQUEST_PERMISSION = 10;

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // The theme's gradient, from the start colour at the top to the end colour at the bottom.
    public static GradientDrawable createBackground(Context context, @ColorRes int startColor, @ColorRes int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ContextCompat.getColor(context, startColor), ContextCompat.getColor(context, endColor)});
    }

    public static MaterialDialog createProgressDialog(Context context) {
        return new MaterialDialog.Builder(context).content(R.string.loading_progress).progress(true, 0).cancelable(false).build();
    }

    // The art embedded in the song file at path; the placeholder while it loads and when there is none.
    public static void loadImage(Context context, String path, @DrawableRes int placeholder, ImageView imageView) {
        Glide.with(context).load(new SongFileModel(path)).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void loadImage(Context context, Uri uri, @DrawableRes int placeholder, ImageView imageView) {
        Glide.with(context).load(uri).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void loadImage(Context context, @DrawableRes int resId, @DrawableRes int placeholder, ImageView imageView) {
        Glide.with(context).load(resId).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void loadSongArt(Context context, String path, ImageView imageView) {
        loadImage(context, path, R.drawable.song_placeholder_1024x500, imageView);
    }

    // "english" -> "English": language names are listed capitalised.
    public static String formatDisplayName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1);
    }

    public static void shareSong(Context context, Song song) {
        if (song != null) {
            shareSongs(context, Collections.singletonList(song));
        }
    }

    // The songs' media-store entries go to the app the user picks.
    public static void shareSongs(Context context, List<Song> songs) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Song song : songs) {
            uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.cursorId));
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("audio/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    public static void shareText(Context context, String text) {
        startChooser(context, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.string_select_app));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    // Public since API 29; the same method is there, hidden, on older versions.
    public static void setTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupWindow.setTouchModal(touchModal);
            return;
        }
        try {
            PopupWindow.class.getMethod("setTouchModal", boolean.class).invoke(popupWindow, touchModal);
        } catch (Exception ignored) {
        }
    }

    public static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // Opens the app's settings page, where the user grants storage access; the activity hears
    // request 10 when the user comes back.
    public static void requestPermission(Context context) {
        if (context instanceof Activity) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
            ((Activity) context).startActivityForResult(intent, REQUEST_PERMISSION);
        }
    }

    public static void playSong(Context context, Song song) {
        MusicPlayer.playSong(song);
    }

    // The id ad requests name to get test ads on this device: MD5 of ANDROID_ID, upper case.
    public static String getTestDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    // The main language of a country: "VN" -> "vi", "US" -> "en".
    public static String getLocaleCode(Context context, String countryCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ULocale.addLikelySubtags(new ULocale("und_" + countryCode)).getLanguage();
        }
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getCountry().equalsIgnoreCase(countryCode)) {
                return locale.getLanguage();
            }
        }
        return Locale.ENGLISH.getLanguage();
    }

    // True when a folder of the list has this path; the song then gets that folder's id.
    public static boolean containsFolder(String path, List<Folder> folders, Song song) {
        for (Folder folder : folders) {
            if (folder.getPath().equals(path)) {
                song.setFolderId(folder.getId());
                return true;
            }
        }
        return false;
    }
}
