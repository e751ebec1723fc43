// Stand-in for com.utility.DebugLog (the maker's utility library, not served by any registry):
// debug logging through android.util.Log, only while DEBUG is on.
package com.utility;

import android.util.Log;

public class DebugLog {
    public static boolean DEBUG = true;

    public static void logd(String message) {
        if (DEBUG) {
            Log.d(tag(), String.valueOf(message));
        }
    }

    public static void loge(String message) {
        if (DEBUG) {
            Log.e(tag(), String.valueOf(message));
        }
    }

    public static void loge(Throwable throwable) {
        if (DEBUG) {
            Log.e(tag(), String.valueOf(throwable), throwable);
        }
    }

    // The tag is the simple name of the class that called the logger.
    private static String tag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String name = stack.length > 2 ? stack[2].getClassName() : "DebugLog";
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
