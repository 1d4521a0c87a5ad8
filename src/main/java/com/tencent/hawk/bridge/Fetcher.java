/*
 * Builds a request from the service address in the app's metadata, the app id and the device facts
 * CC holds. It fetches on a new thread and writes the first line of the answer to apm_cc only when
 * CC.parse accepts it. The saved line is only read by a later CC.isHawkEnabled call, so a fetch
 * never changes flags that are already set. A refused line is logged and leaves the old file as it
 * was.
 */
package com.tencent.hawk.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Asks the config service for this app's config and keeps it in apm_cc for the next start. The
// service's address is the manifest's <meta-data android:name="HAWK_CC_URL">.
public class Fetcher {
    private final Context ctx;
    private final String appId;

    public Fetcher(Context ctx, String appId) {
        this.ctx = ctx;
        this.appId = appId;
    }

    public void asynFetch() {
        String url = null;
        try {
            Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            url = meta == null ? null : meta.getString("HAWK_CC_URL");
        } catch (PackageManager.NameNotFoundException e) {
            HawkLogger.e("fetch: no package info");
        }

        if (url == null) {
            HawkLogger.i("fetch: HAWK_CC_URL is not set");
            return;
        }

        // Uri.Builder percent-encodes each value, so a model name containing a space is sent with
        // %20.
        final String request = Uri.parse(url).buildUpon()
                .appendQueryParameter("appid", appId)
                .appendQueryParameter("manu", CC.manu)
                .appendQueryParameter("model", CC.model)
                .appendQueryParameter("abi", CC.abi)
                .appendQueryParameter("mac", CC.mac)
                .appendQueryParameter("ip", CC.ip)
                .appendQueryParameter("build", String.valueOf(CC.buildInt))
                .appendQueryParameter("sdk", String.valueOf(CC.sdkVersion))
                .appendQueryParameter("os", String.valueOf(CC.osLevel))
                .build().toString();

        // The network call runs off the calling thread. The request is built first, so the thread
        // captures only a finished String.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(request);
            }
        }).start();
    }

    private void fetch(String request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
            // Both limits are 10000 ms, so a silent server ends the worker with an exception after
            // about 10 s in that phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // Only the first line is kept. An empty answer gives null, which parse refuses.
                line = reader.readLine();
            } finally {
                connection.disconnect();
            }

            if (CC.parse(line) == null) {
                HawkLogger.e("fetch: config rejected: " + line);
                return;
            }

            // MODE_PRIVATE replaces the whole file. The trimmed line is written without a line
            // break, and CC reads it back with readLine.
            try (FileOutputStream out = ctx.openFileOutput("apm_cc", Context.MODE_PRIVATE)) {
                out.write(line.trim().getBytes("UTF-8"));
            }
            HawkLogger.i("fetch: config saved");
        } catch (Exception e) {
            HawkLogger.e("fetch fail: " + e);
        }
    }
}
