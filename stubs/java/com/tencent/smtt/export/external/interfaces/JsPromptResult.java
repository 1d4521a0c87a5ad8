// Stand-in for the X5 web view's answer to a page prompt: hands on to the platform's.
package com.tencent.smtt.export.external.interfaces;

import android.util.Log;

public class JsPromptResult extends JsResult {
    private final android.webkit.JsPromptResult result;

    public JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
        this.result = result;
    }

    public void confirm(String value) {
        Log.i("JsPromptResult", "confirm " + value);
        result.confirm(value);
    }
}
