/*
 * Writes a caught exception with its stack trace to the Android error log.
 */
package com.wellaren.util;

import android.util.Log;

/** Logs caught exceptions. */
public final class ErrorLogger {
    public static void log(Exception ex) {
        Log.e("ErrorLogger", "Error", ex);
    }
}
