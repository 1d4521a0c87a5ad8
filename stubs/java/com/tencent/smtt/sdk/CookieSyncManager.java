// Stand-in for the X5 web view's cookie sync: hands on to the platform's cookie store.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

public class CookieSyncManager {
    private static CookieSyncManager instance;

    /**
     * The context is only logged and never used.
     */
    public static synchronized CookieSyncManager createInstance(Context context) {
        Log.i("CookieSyncManager", "createInstance " + context);
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    /**
     * Before any createInstance call this returns null, where Android's CookieSyncManager throws
     * IllegalStateException.
     */
    public static synchronized CookieSyncManager getInstance() {
        Log.i("CookieSyncManager", "getInstance");
        return instance;
    }

    public void sync() {
        Log.i("CookieSyncManager", "sync");
        CookieManager.getInstance().flush();
    }
}
