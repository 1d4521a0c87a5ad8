// Stand-in for the Midas payment SDK's observer, which would report payments to the named Unity object.
package com.tencent.midas.u3d;

import android.util.Log;

public class UnityPlatformObserver {
    public final String unityObjectName;

    public UnityPlatformObserver(String unityObjectName) {
        Log.i("UnityPlatformObserver", "UnityPlatformObserver " + unityObjectName);
        this.unityObjectName = unityObjectName;
    }
}
