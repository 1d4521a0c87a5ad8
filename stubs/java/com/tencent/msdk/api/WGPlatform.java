// Stand-in for MSDK's platform API. Sign-in and sharing are the publisher's services: nobody is
// signed in here, and a share is only logged. Whether a platform's app is installed is asked of the
// package manager of the activity that MsdkActivity handed in.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

public class WGPlatform {
    private static final String TAG = "WGPlatform";
    private static Activity activity;

    public static void setActivity(Activity a) {
        Log.i(TAG, "setActivity " + a);
        activity = a;
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        Log.i(TAG, "WGIsPlatformInstalled " + platform);
        try {
            activity.getPackageManager().getPackageInfo(platform.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void WGGetLoginRecord(LoginRet ret) {
        Log.i(TAG, "WGGetLoginRecord: nobody is signed in");
    }

    public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl, int imgUrlLen) {
        Log.i(TAG, "WGSendToQQ " + scene + " " + title + " " + desc + " " + url + " " + imgUrl + " " + imgUrlLen);
    }

    public static void WGSendToWeixinWithUrl(eWechatScene scene, String title, String desc, String url, String mediaTagName,
            byte[] thumbData, int thumbDataLen, String messageExt) {
        Log.i(TAG, "WGSendToWeixinWithUrl " + scene + " " + title + " " + desc + " " + url + " " + mediaTagName
                + " " + thumbDataLen + " " + messageExt);
    }
}
