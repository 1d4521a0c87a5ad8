// Stand-in for the X5 web view's answer to a page dialog: hands on to the platform's.
package com.tencent.smtt.export.external.interfaces;

import android.util.Log;

public class JsResult {
    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        Log.i("JsResult", "confirm");
        result.confirm();
    }

    public void cancel() {
        Log.i("JsResult", "cancel");
        result.cancel();
    }
}
