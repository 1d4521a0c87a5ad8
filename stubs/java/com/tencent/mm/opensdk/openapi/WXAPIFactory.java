// Stand-in for the WeChat SDK's factory: its API logs what WeChat would be asked.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        Log.i(TAG, "createWXAPI " + appId + " " + checkSignature);
        // Both calls only log and return true; the SDK's pass them to WeChat.
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i(TAG, "sendReq " + appId + " " + req);
                return true;
            }
        };
    }
}
