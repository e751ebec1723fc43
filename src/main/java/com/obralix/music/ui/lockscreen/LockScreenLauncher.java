/*
 * Keeps one screen-off receiver registered on the application context between start and stop, and
 * at most one overlay view. Each screen-off calls show, which adds a full-screen LockScreenView
 * window, but only if none is showing and the overlay permission is granted. hide removes the
 * window; stop calls it, and so does the view when the user unlocks.
 */
package com.obralix.music.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.utility.RuntimePermissions;

/**
 * While started (the lock-screen setting is on), each screen-off brings the lock-screen player up as an
 * overlay window over the lock screen; it stays until the user unlocks with it.
 */
public class LockScreenLauncher {

    // The application context the screen-off receiver is registered with; null while stopped.
    private static Context registeredIn;
    /**
     * The overlay that is currently added, or null; show checks it so that a second overlay is
     * never added.
     */
    private static LockScreenView lockScreenView;

    private static final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the stored application context rather than the context passed to the receiver.
            show(registeredIn);
        }
    };

    public static void start(Context context) {
        Context appContext = context.getApplicationContext();
        // A repeated start with the same application keeps the single registration.
        if (registeredIn == appContext) {
            return;
        }
        registeredIn = appContext;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // From Android 13 the receiver is registered with the not-exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(screenOffReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(screenOffReceiver, filter);
        }
    }

    public static void stop(Context context) {
        // Removes any showing overlay first, so stop leaves nothing on screen.
        hide();
        if (registeredIn != null) {
            registeredIn.unregisterReceiver(screenOffReceiver);
            registeredIn = null;
        }
    }

    static void show(Context context) {
        // Without the overlay permission the window would be refused.
        if (lockScreenView != null || !RuntimePermissions.checkOverlayPermission(context)) {
            return;
        }
        // Android 8 and later use TYPE_APPLICATION_OVERLAY for app overlays; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        lockScreenView = new LockScreenView(context);
        windowManager(context).addView(lockScreenView, params);
    }

    static void hide() {
        if (lockScreenView != null) {
            // Goes through the view's own context to reach the window manager.
            windowManager(lockScreenView.getContext()).removeView(lockScreenView);
            lockScreenView = null;
        }
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
