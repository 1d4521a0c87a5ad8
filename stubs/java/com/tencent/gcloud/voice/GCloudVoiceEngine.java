// Stand-in for GCloud's voice engine: one instance, whose start is logged.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        Log.i("GCloudVoiceEngine", "getInstance");
        return instance;
    }

    public int init(Context context, Activity activity) {
        Log.i("GCloudVoiceEngine", "init " + context + " " + activity);
        return 0;
    }
}
