/*
 * Stand-in for the NoHttp library (com.yanzhenjie.nohttp), written for this build because no
 * registry here serves it. Only what the app calls is present.
 */
package com.yanzhenjie.nohttp;

import android.util.Log;

/**
 * The stand-in's log: when debug is on, each request's method, url and response code go to
 * android.util.Log under the tag.
 */
public class Logger {
    private static boolean debug;
    private static String tag = "NoHttp";

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    static void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
