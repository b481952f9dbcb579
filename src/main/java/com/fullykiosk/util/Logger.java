package com.fullykiosk.util;

import android.util.Log;

/**
 * The app's log: every line goes to Android's log under the caller's tag.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
