// Stand-in for the X5 web view's settings: hands on to the settings of the android.webkit.WebView it
// wraps; the app cache setters, which Android dropped, are kept as values.
package com.tencent.smtt.sdk;

import android.util.Log;

public class WebSettings {
    /**
     * Only two of the cache modes are named here, where Android's WebSettings also has
     * LOAD_NO_CACHE and LOAD_CACHE_ONLY; setCacheMode passes any int straight through.
     */
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

    /**
     * Each of these three enums carries a single constant, where the matching Android enums have
     * several; the setters below map a constant onto Android's by name with valueOf, so any
     * constant added here must match a name there.
     */
    public enum LayoutAlgorithm { NARROW_COLUMNS }

    public enum PluginState { ON_DEMAND }

    public enum RenderPriority { HIGH }

    private final android.webkit.WebSettings settings;
    boolean appCacheEnabled;
    String appCachePath;
    long appCacheMaxSize;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    private static void log(String call, Object value) {
        Log.i("WebSettings", call + " " + value);
    }

    public void setCacheMode(int mode) {
        log("setCacheMode", mode);
        settings.setCacheMode(mode);
    }

    public String getUserAgentString() {
        log("getUserAgentString", "");
        return settings.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        log("setUserAgentString", ua);
        settings.setUserAgentString(ua);
    }

    public void setJavaScriptEnabled(boolean flag) {
        log("setJavaScriptEnabled", flag);
        settings.setJavaScriptEnabled(flag);
    }

    public void setAllowFileAccess(boolean flag) {
        log("setAllowFileAccess", flag);
        settings.setAllowFileAccess(flag);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        log("setLayoutAlgorithm", l);
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }

    public void setSupportZoom(boolean flag) {
        log("setSupportZoom", flag);
        settings.setSupportZoom(flag);
    }

    public void setBuiltInZoomControls(boolean flag) {
        log("setBuiltInZoomControls", flag);
        settings.setBuiltInZoomControls(flag);
    }

    public void setUseWideViewPort(boolean flag) {
        log("setUseWideViewPort", flag);
        settings.setUseWideViewPort(flag);
    }

    public void setSupportMultipleWindows(boolean flag) {
        log("setSupportMultipleWindows", flag);
        settings.setSupportMultipleWindows(flag);
    }

    public void setDisplayZoomControls(boolean flag) {
        log("setDisplayZoomControls", flag);
        settings.setDisplayZoomControls(flag);
    }

    public void setLoadWithOverviewMode(boolean flag) {
        log("setLoadWithOverviewMode", flag);
        settings.setLoadWithOverviewMode(flag);
    }

    public void setAppCacheEnabled(boolean flag) {
        log("setAppCacheEnabled", flag);
        appCacheEnabled = flag;
    }

    public void setDatabaseEnabled(boolean flag) {
        log("setDatabaseEnabled", flag);
        settings.setDatabaseEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        log("setDomStorageEnabled", flag);
        settings.setDomStorageEnabled(flag);
    }

    public void setGeolocationEnabled(boolean flag) {
        log("setGeolocationEnabled", flag);
        settings.setGeolocationEnabled(flag);
    }

    public void setAppCacheMaxSize(long size) {
        log("setAppCacheMaxSize", size);
        appCacheMaxSize = size;
    }

    public void setAppCachePath(String path) {
        log("setAppCachePath", path);
        appCachePath = path;
    }

    public void setDatabasePath(String path) {
        log("setDatabasePath", path);
        settings.setDatabasePath(path);
    }

    public void setGeolocationDatabasePath(String path) {
        log("setGeolocationDatabasePath", path);
        settings.setGeolocationDatabasePath(path);
    }

    public void setPluginState(PluginState state) {
        log("setPluginState", state);
        settings.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
    }

    public void setRenderPriority(RenderPriority priority) {
        log("setRenderPriority", priority);
        settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
    }

    public void setSavePassword(boolean flag) {
        log("setSavePassword", flag);
        settings.setSavePassword(flag);
    }

    public void setMixedContentMode(int mode) {
        log("setMixedContentMode", mode);
        settings.setMixedContentMode(mode);
    }
}
