// Stand-in for the JuBox screen-capture SDK: asks Android for screen capture, keeps the grant, and
// with it writes the activity's window as a PNG; it also reads the device's IMEI.
package com.kingsoft.ubox.mainss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.MediaProjectionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class JuBoxInterfaceImpl implements JuBoxInterface {
    private static final String TAG = "JuBoxInterfaceImpl";
    private Activity activity;
    private Intent grant;

    @Override
    public void onCreate(Activity activity, String param, boolean flag) {
        Log.i(TAG, "onCreate " + activity + " " + param + " " + flag);
        this.activity = activity;
    }

    @Override
    public void startMediaProject() {
        Log.i(TAG, "startMediaProject");
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), 1);
    }

    @Override
    public void setStartMediaProjectionResult(Intent data, int resultCode) {
        Log.i(TAG, "setStartMediaProjectionResult " + data + " " + resultCode);
        grant = data;
    }

    @Override
    public void doScreenShot(String path) {
        Log.i(TAG, "doScreenShot " + path);
        if (grant == null) {
            Log.w(TAG, "screen capture is not allowed");
            return;
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "doScreenShot " + e);
        }
    }

    @Override
    public String getImei(Context context) {
        Log.i(TAG, "getImei");
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
