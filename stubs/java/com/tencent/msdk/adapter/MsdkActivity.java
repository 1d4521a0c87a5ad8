// Stand-in for MSDK's activity adapter, the base of the game's activity: on create it makes the
// activity the engine's current one and hands it to WGPlatform, as the SDK's adapter does.
package com.tencent.msdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.msdk.api.WGPlatform;
import com.unity3d.player.UnityPlayer;

public class MsdkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MsdkActivity", "onCreate " + this);
        UnityPlayer.currentActivity = this;
        WGPlatform.setActivity(this);
    }
}
