// Stand-in for the Midas payment SDK's Unity entry: it logs the observer it gets. Nothing is ever paid here.
package com.tencent.midas.u3d;

import android.util.Log;

public class UnityWGPlatform {
    public static void MidasOnCreate(UnityPlatformObserver observer) {
        Log.i("UnityWGPlatform", "MidasOnCreate " + observer.unityObjectName);
    }
}
