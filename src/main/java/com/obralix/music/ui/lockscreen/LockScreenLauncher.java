// Skeleton: filled by the issue "Lock-screen player".
package com.obralix.music.ui.lockscreen;

import android.content.Context;

public class LockScreenLauncher {

    public static void start(Context context) {
    }

    public static void stop(Context context) {
    }
}
