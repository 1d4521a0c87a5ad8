/*
 * Checks that the device reports OpenGL ES 3.0 or later. When it doesn't, it shows a dialog that
 * can't be cancelled and whose only button finishes the activity. Instance must be set to the
 * running activity before CheckGPU runs.
 */
package com.tencent.xishanju.xj4;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CheckGPUUtil {
    static public Activity Instance;

    //游戏需要OpenGL ES 3.0
    public static boolean CheckGPU() {
        ActivityManager am = (ActivityManager) Instance.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low 16,
        // so 0x30000 is 3.0 and 0x30002 also passes.
        if (am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000) {
            return true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Instance);
        builder.setIcon(R.drawable.app_icon);
        builder.setTitle("系统通知");
        builder.setMessage("您的设备GPU不支持OpenGL ES 3.0，无法运行本游戏。");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Instance.finish();
            }
        });
        builder.show();
        return false;
    }
}
