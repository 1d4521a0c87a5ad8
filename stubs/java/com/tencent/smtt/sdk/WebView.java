// Stand-in for the X5 web view (a renderer): a FrameLayout holding an android.webkit.WebView, to which
// it hands on each call, and whose callbacks it forwards to the X5 clients and listener it is given.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebView extends FrameLayout {
    private static final String TAG = "WebView";
    private final android.webkit.WebView view;
    private final WebSettings settings;

    public WebView(Context context) {
        super(context);
        Log.i(TAG, "WebView " + context);
        view = new android.webkit.WebView(context);
        settings = new WebSettings(view.getSettings());
        addView(view);
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        Log.i(TAG, "setWebContentsDebuggingEnabled " + enabled);
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void loadUrl(String url) {
        Log.i(TAG, "loadUrl " + url);
        view.loadUrl(url);
    }

    public String getUrl() {
        Log.i(TAG, "getUrl");
        return view.getUrl();
    }

    public void reload() {
        Log.i(TAG, "reload");
        view.reload();
    }

    public boolean canGoBack() {
        Log.i(TAG, "canGoBack");
        return view.canGoBack();
    }

    public void goBack() {
        Log.i(TAG, "goBack");
        view.goBack();
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        view.destroy();
    }

    public void removeJavascriptInterface(String name) {
        Log.i(TAG, "removeJavascriptInterface " + name);
        view.removeJavascriptInterface(name);
    }

    /**
     * A null callback is wrapped anyway and dereferenced when the script's result arrives, whereas
     * Android's evaluateJavascript takes null to mean no callback.
     */
    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        Log.i(TAG, "evaluateJavascript " + script);
        view.evaluateJavascript(script, new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        });
    }

    public HitTestResult getHitTestResult() {
        Log.i(TAG, "getHitTestResult");
        android.webkit.WebView.HitTestResult result = view.getHitTestResult();
        return result == null ? null : new HitTestResult(result.getType(), result.getExtra());
    }

    public WebSettings getSettings() {
        Log.i(TAG, "getSettings");
        return settings;
    }

    public void setDownloadListener(final DownloadListener listener) {
        Log.i(TAG, "setDownloadListener " + listener);
        view.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /**
     * The wrapper calls the given client on each callback, so passing null here fails at the first
     * page event instead of restoring the platform default as Android's setWebViewClient does;
     * setDownloadListener and setWebChromeClient behave the same way with null.
     */
    public void setWebViewClient(final WebViewClient client) {
        Log.i(TAG, "setWebViewClient " + client);
        view.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onReceivedError(android.webkit.WebView v, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v, String url) {
                return client.shouldInterceptRequest(WebView.this, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v,
                    final android.webkit.WebResourceRequest request) {
                return client.shouldInterceptRequest(WebView.this, new WebResourceRequest() {
                    @Override
                    public Uri getUrl() {
                        return request.getUrl();
                    }

                    @Override
                    public String getMethod() {
                        return request.getMethod();
                    }
                });
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        Log.i(TAG, "setWebChromeClient " + client);
        view.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage m) {
                return client.onConsoleMessage(new ConsoleMessage(m.message(), m.sourceId(), m.lineNumber(),
                        ConsoleMessage.MessageLevel.valueOf(m.messageLevel().name())));
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView v, String url, String message, android.webkit.JsResult result) {
                return client.onJsAlert(WebView.this, url, message, new JsResult(result));
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView v, String url, String message, android.webkit.JsResult result) {
                return client.onJsConfirm(WebView.this, url, message, new JsResult(result));
            }

            @Override
            public boolean onJsPrompt(android.webkit.WebView v, String url, String message, String defaultValue,
                    android.webkit.JsPromptResult result) {
                return client.onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult(result));
            }

            @Override
            public void openFileChooser(final android.webkit.ValueCallback<Uri> callback, String acceptType, String capture) {
                client.openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        callback.onReceiveValue(value);
                    }
                }, acceptType, capture);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView v, final android.webkit.ValueCallback<Uri[]> callback,
                    FileChooserParams params) {
                return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        callback.onReceiveValue(value);
                    }
                }, params);
            }
        });
    }

    /**
     * Only two of the platform's type constants are named here; any other kind comes out of
     * getType as the bare int that Android reports.
     */
    public static class HitTestResult {
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;
        public static final int SRC_IMAGE_ANCHOR_TYPE = android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
        private final int type;
        private final String extra;

        HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }
}
