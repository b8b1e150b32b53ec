/*
 * Writes error-level lines to Android's log, under the tag "mars" or under a tag the caller gives.
 */
package com.velsatec.mars.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class L {

    private static final String TAG = "mars";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
