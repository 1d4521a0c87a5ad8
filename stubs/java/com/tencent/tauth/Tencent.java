// Stand-in for the QQ SDK: logs the app id and each share's parameters, with which the QQ app would be started.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    private static final String TAG = "Tencent";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        Log.i(TAG, "createInstance " + appId + " " + context);
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, Object listener) {
        Log.i(TAG, "shareToQQ " + appId + " " + params);
    }

    public void shareToQzone(Activity activity, Bundle params, Object listener) {
        Log.i(TAG, "shareToQzone " + appId + " " + params);
    }
}
