/*
 * Writes any throwable, with its stack trace, to the Android error log under the AppLogger tag.
 */
package com.bravano.vvportal.logs;

import android.util.Log;

public class AppLogger {
    public static void logError(Throwable error) {
        Log.e("AppLogger", "error", error);
    }
}
