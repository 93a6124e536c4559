/*
 * Writes debug-level messages to the Android log under a given tag or the default "BBT".
 */
package com.baozi.bangbangtang.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "BBT";

    public static void logDefault(String msg) {
        logWithTag(msg, DEFAULT_TAG);
    }

    public static void logWithTag(String msg, String tag) {
        Log.d(tag, msg);
    }
}
