/*
 * Writes every message under one log tag and adds the prefix "TMODE " once enableTMode has run.
 * Debug messages are dropped until enableDebug is called, while i, w and e always log. Neither
 * switch can be turned off again.
 */
package com.tencent.hawk.bridge;

import android.util.Log;

public class HawkLogger {
    private static final String TAG = "HawkAgent";

    private static boolean debug = false;
    private static boolean tmode = false;

    public static void enableDebug() {
        debug = true;
    }

    public static void enableTMode() {
        tmode = true;
    }

    private static String mark(String msg) {
        return tmode ? "TMODE " + msg : msg;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, mark(msg));
        }
    }

    public static void i(String msg) {
        Log.i(TAG, mark(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, mark(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, mark(msg));
    }
}
