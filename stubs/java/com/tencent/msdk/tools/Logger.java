// Stand-in for MSDK's logger: hands on to android.util.Log.
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
