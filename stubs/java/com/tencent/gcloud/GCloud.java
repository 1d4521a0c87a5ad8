// Stand-in for the GCloud SDK's entry point. It holds the game activity it was initialised with and
// refuses another one while that one is neither finishing nor destroyed; every lifecycle call is logged.
package com.tencent.gcloud;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GCloud {
    private static final String TAG = "GCloud";
    public static final GCloud Instance = new GCloud();

    private Activity activity;

    public boolean initialize(Activity a) {
        Log.i(TAG, "initialize " + a);
        if (activity != null && activity != a && !activity.isFinishing() && !activity.isDestroyed()) {
            return false;
        }
        activity = a;
        return true;
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            activity = null;
        }
    }
}
