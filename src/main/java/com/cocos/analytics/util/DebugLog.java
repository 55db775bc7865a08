/*
 * Writes analytics messages to logcat under the CocosAnalytics tag; logException also passes the
 * exception, so its stack trace is logged.
 */
package com.cocos.analytics.util;

import android.util.Log;

public final class DebugLog {
    private static final String TAG = "CocosAnalytics";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Exception ex) {
        Log.e(TAG, ex.toString(), ex);
    }
}
