// Stand-in for MSDK's Base64 tool: hands on to android.util.Base64.
package com.tencent.msdk.tools;

import android.util.Log;

public class Base64 {
    public static byte[] decode(String str, int flags) {
        Log.i("Base64", "decode " + str.length() + " chars, flags " + flags);
        return android.util.Base64.decode(str, flags);
    }
}
