// Stand-in for MSDK's common tools: a bitmap as PNG bytes.
package com.tencent.msdk.tools;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class CommonUtil {
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        Log.i("CommonUtil", "bitmap2Bytes " + bitmap.getWidth() + "x" + bitmap.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
