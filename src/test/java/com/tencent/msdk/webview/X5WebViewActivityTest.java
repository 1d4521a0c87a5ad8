/*
 * Exercises the in-game browser activity under Robolectric, covering layout, the prompt-based JSON
 * bridge, request interception with the offline zip package, navigation, dialogs and lifecycle.
 * Each test builds the activity from an intent shaped like the one the game sends, then reaches
 * the X5 view, its inner platform WebView and that WebView's shadow through small finder helpers.
 * Page calls go through the chrome client's onJsPrompt, so a bridge method is tested exactly as a
 * page would invoke it. Every controller built is recorded and torn down after the test, and
 * log-based assertions read lines that earlier calls in the same test have written.
 */
package com.tencent.msdk.webview;

import static com.tencent.Host.app;
import static com.tencent.Host.logged;
import static com.tencent.Host.read;
import static com.tencent.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.tencent.Host;
import com.tencent.ProcessMemoryShadow;
import com.tencent.smtt.sdk.WebView;
import com.tencent.xishanju.xj4.MainActivity;
import com.tencent.xishanju.xj4.MainActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class X5WebViewActivityTest {
    /**
     * The host matters: the bridge, the offline package and delegateLogin act only for pages on
     * this host, and tests use example.com for the foreign case.
     */
    private static final String HOME = "http://game.qq.com/index.html";
    /**
     * Every controller built here is recorded so destroyAll can end its lifecycle after the test;
     * a test that destroys one itself must clear the list first.
     */
    private final List<ActivityController<X5WebViewActivity>> launched = new ArrayList<>();

    @After
    public void destroyAll() {
        // Runs pause, stop and destroy on each controller, so receivers, timers and the WebView
        // the activity owns are released before the next test.
        for (ActivityController<X5WebViewActivity> c : launched) {
            c.pause().stop().destroy();
        }
    }

    // The intent MainActivity.OpenWebView builds, here for a QQ account with WeChat installed.
    private static Intent page(String url) {
        // Tests add further extras to the returned intent, such as app ids, a class name or the
        // offline package URL.
        return new Intent(app(), X5WebViewActivity.class).putExtra("url", url).putExtra("isWXInstalled", true).putExtra("platform", 2);
    }

    private ActivityController<X5WebViewActivity> controller(Intent intent) {
        // buildActivity only creates the activity object; no lifecycle method has run until setup
        // or a step such as saveInstanceState is called.
        ActivityController<X5WebViewActivity> c = Robolectric.buildActivity(X5WebViewActivity.class, intent);
        launched.add(c);
        return c;
    }

    private X5WebViewActivity open(Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the browser is laid out
        // and the first page load has been issued.
        return controller(intent).setup().get();
    }

    private static WebView x5(Activity a) {
        // The tests rely on the activity giving its X5 view the id 1.
        return a.findViewById(1);
    }

    private static android.webkit.WebView inner(Activity a) {
        // The X5 view's first child is the platform WebView, which carries the Robolectric shadow
        // that records loads, clients and reloads.
        return (android.webkit.WebView) x5(a).getChildAt(0);
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf(inner(a));
    }

    private static View button(Activity a) {
        // The floating back button is taken as the second child of the WebView's parent.
        return ((ViewGroup) x5(a).getParent()).getChildAt(1);
    }

    private static String prompt(Activity a, String message) {
        // The receiver lambda does nothing, so only the stored string result is read back.
        JsPromptResult result = new JsPromptResult(r -> { });
        // Passing the last loaded URL as the page URL makes the message look as if it came from
        // the home page, which the bridge requires; the assertion checks that the prompt was taken
        // over rather than left to the default dialog.
        assertTrue(web(a).getWebChromeClient().onJsPrompt(inner(a), web(a).getLastLoadedUrl(), message, "default", result));
        return result.getStringResult();
    }

    // A bridge call from the page: the method, then the message's keys and values.
    private static String call(Activity a, String method, Object... keysAndValues) throws Exception {
        // Keys and values alternate, so call(a, "isPlatformInstalled", "platformType", 1) sends
        // {"method":"isPlatformInstalled","platformType":1}; an odd count of extras throws
        // ArrayIndexOutOfBoundsException.
        JSONObject message = new JSONObject().put("method", method);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return prompt(a, message.toString());
    }

    private static String body(WebResourceResponse response) throws Exception {
        // Response bodies are read fully and decoded as UTF-8 so they can be compared with literal
        // HTML.
        return new String(read(response.getData()), "UTF-8");
    }

    private static byte[] icon() throws Exception {
        // The path is relative, so tests using it must run with the module root as working
        // directory.
        return Files.readAllBytes(Paths.get("res/drawable/app_icon.png"));
    }

    /**
     * Names and texts alternate, each pair becoming one stored entry with UTF-8 content.
     */
    private static void zip(File file, String... namesAndTexts) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
    }

    private static void click(int button) {
        // Idling the main looper afterwards lets any work the button handler posted run before the
        // caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(String tag, String text) {
        // Counts every log line under the tag that contains the text, across all activities opened
        // in the same test.
        return (int) org.robolectric.shadows.ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void openLaysOutTheBrowserAndLoadsTheHomePage() {
        // An orientation value of 1 must give landscape, and the back button starts hidden until a
        // page has loaded for a while.
        X5WebViewActivity a = open(page(HOME).putExtra("supportedOrientations", 1));
        assertFalse(a.isFinishing());
        assertEquals(HOME, web(a).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.INVISIBLE, button(a).getVisibility());
        assertTrue(logged("WebView", "setWebContentsDebuggingEnabled false"));
        assertEquals(1, inner(a).getSettings().getMixedContentMode());
        // Without a url extra, and with a file URL even written in upper case, the activity
        // finishes at once, so the scheme check ignores case.
        assertTrue(open(new Intent(app(), X5WebViewActivity.class)).isFinishing());
        assertTrue(open(page("FILE:///sdcard/index.html")).isFinishing());
    }

    @Test
    public void aRestartTakesUrlAndAccountFromTheSavedState() throws Exception {
        // Only the first launch carries the extras; saving its state lets the second launch, whose
        // intent is empty, recover the URL, platform and install flag from the bundle.
        ActivityController<X5WebViewActivity> first = controller(page(HOME)).setup();
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        X5WebViewActivity again = controller(new Intent(app(), X5WebViewActivity.class)).setup(state).get();
        assertEquals(HOME, web(again).getLastLoadedUrl());
        assertEquals("2", call(again, "getAccountType"));
        // platformType 1 is answered from the isWXInstalled extra, which therefore must be part of
        // the saved state too.
        assertEquals("1", call(again, "isPlatformInstalled", "platformType", 1));
    }

    @Test
    public void bridgeAnswersThePagesQueries() throws Exception {
        X5WebViewActivity a = open(page(HOME));
        assertEquals("1", call(a, "isAndroid"));
        assertEquals("2", call(a, "getAccountType"));
        assertEquals("1", call(a, "isPlatformInstalled", "platformType", 1));
        // platformType 2 is answered from the package manager: "0" until com.tencent.mobileqq is
        // installed, then "1".
        assertEquals("0", call(a, "isPlatformInstalled", "platformType", 2));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(a.getPackageManager()).installPackage(qq);
        assertEquals("1", call(a, "isPlatformInstalled", "platformType", 2));
        // Bridge calls with no answer return the empty string.
        assertEquals("", call(a, "enterPictureInPictureMode"));
        assertTrue(a.isInPictureInPictureMode());

        // The browser process is found by the package name plus the ":ingame_inner_webview"
        // suffix; its pid, 4321, is what the memory query is made for.
        ActivityManager.RunningAppProcessInfo browser = new ActivityManager.RunningAppProcessInfo(
                a.getPackageName() + ":ingame_inner_webview", 4321, null);
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(browser));
        ProcessMemoryShadow.memory = new android.os.Debug.MemoryInfo();
        ProcessMemoryShadow.memory.dalvikPrivateDirty = 100;
        ProcessMemoryShadow.memory.nativePrivateDirty = 200;
        // usedMemory is the sum of the dalvik and native private dirty figures, 100 + 200 = 300,
        // and dalvikMemory is the dalvik figure alone, 100.
        JSONObject info = new JSONObject(call(a, "getDeviceInfo"));
        assertEquals("android", info.getString("osSystem"));
        assertEquals(Build.MODEL, info.getString("deviceModel"));
        assertEquals(300, info.getInt("usedMemory"));
        assertEquals(100, info.getInt("dalvikMemory"));

        assertEquals("", call(a, "closeWebview"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void networkTypeNames() throws Exception {
        X5WebViewActivity a = open(page(HOME));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the bridge returns a fixed non-ASCII text rather than a type
        // name.
        assertEquals("\u6ca1\u6709\u7f51\u7edc", call(a, "getNetworkType"));
        shadowOf(cm).setActiveNetworkInfo(MainActivityTest.network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("WIFI", call(a, "getNetworkType"));
        // Mobile subtypes map by generation: LTE gives 4G, UMTS gives 3G and EDGE gives 2G.
        int[] subtypes = {TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EDGE};
        String[] names = {"4G", "3G", "2G"};
        for (int i = 0; i < subtypes.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(MainActivityTest.network(ConnectivityManager.TYPE_MOBILE, subtypes[i]));
            assertEquals(names[i], call(a, "getNetworkType"));
        }
    }

    @Test
    public void addShortcutBroadcastsTheInstallWithTheFetchedIcon() throws Exception {
        // The local server serves whatever bytes are put in its pages map and is closed by
        // try-with-resources at the end of the block.
        try (Host.Server server = new Host.Server()) {
            server.pages.put("/icon.png", icon());
            X5WebViewActivity a = open(page(HOME));
            // The bridge returns at once while the icon is fetched in the background, so the
            // broadcast is awaited rather than read straight away.
            assertEquals("", call(a, "addShortcut", "name", "XJ4", "imgUrl", server.url("/icon.png"), "url", HOME));
            waitFor(() -> !shadowOf(app()).getBroadcastIntents().isEmpty());
            Intent install = shadowOf(app()).getBroadcastIntents().get(0);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            assertEquals("XJ4", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
            // The launcher shortcut opens the page URL given in the message, not the icon URL.
            assertEquals(Uri.parse(HOME), ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getData());
        }
    }

    @Test
    public void aMessageThatIsNotJsonOrFromAnotherHostOpensATextInput() {
        X5WebViewActivity a = open(page(HOME));
        JsPromptResult result = new JsPromptResult(r -> { });
        // "your name?" is not JSON, so the prompt falls back to a text input dialog prefilled with
        // the page's default value.
        web(a).getWebChromeClient().onJsPrompt(inner(a), HOME, "your name?", "default", result);
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("default", input.getText().toString());
        input.setText("typed");
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button returns what the user typed, not the default.
        assertEquals("typed", result.getStringResult());
        JsPromptResult foreign = new JsPromptResult(r -> { });
        // A valid bridge message from a foreign host is still treated as a plain prompt;
        // confirming the empty input yields "".
        web(a).getWebChromeClient().onJsPrompt(inner(a), "http://example.com/", "{\"method\":\"isAndroid\"}", "", foreign);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", foreign.getStringResult());
    }

    @Test
    public void sharingGoesThroughMsdkWithoutAnAppIdAndToTheSdkWithOne() throws Exception {
        X5WebViewActivity a = open(page(HOME));
        // Shared fields with an empty image URL; each call appends a scene.
        Object[] share = {"title", "T", "desc", "D", "url", HOME, "imgUrl", ""};
        // Without app ids sharing goes through WGPlatform: scene 1 gives QZone, scene 2 gives
        // Session, and scene 3 produces no call at all, which is why the count stays at 2.
        call(a, "sendToQQ", concat(share, "scene", 1));
        call(a, "sendToQQ", concat(share, "scene", 2));
        call(a, "sendToQQ", concat(share, "scene", 3));
        assertTrue(logged("WGPlatform", "WGSendToQQ QQScene_QZone T D " + HOME));
        assertTrue(logged("WGPlatform", "WGSendToQQ QQScene_Session T D " + HOME));
        assertEquals(2, count("WGPlatform", "WGSendToQQ"));
        call(a, "sendToWeixinWithUrl", concat(share, "scene", 1));
        // The Weixin share is logged asynchronously, so it is awaited; scene 1 gives the timeline.
        waitFor(() -> logged("WGPlatform", "WGSendToWeixinWithUrl WechatScene_Timeline T D " + HOME));

        // With app ids in the intent, the same calls go to the SDKs with those ids instead of
        // WGPlatform.
        X5WebViewActivity b = open(page(HOME).putExtra("qqAppid", "1001").putExtra("wxAppid", "wx1"));
        call(b, "sendToQQ", concat(share, "scene", 1));
        call(b, "sendToQQ", concat(share, "scene", 2));
        assertTrue(logged("Tencent", "shareToQzone 1001"));
        assertTrue(logged("Tencent", "shareToQQ 1001"));
        call(b, "sendToWeixinWithUrl", concat(share, "scene", 2));
        waitFor(() -> logged("WXAPIFactory", "sendReq wx1"));
        // The test expects scene 2 of sendToWeixinWithUrl to be sent as request scene 0.
        assertTrue(logged("WXAPIFactory", "scene=0"));
        // The count is still 2, so the second activity did not fall back to WGPlatform.
        assertEquals(2, count("WGPlatform", "WGSendToQQ"));
    }

    private static Object[] concat(Object[] a, Object... b) {
        // copyOf pads with nulls, which arraycopy then fills with the second array.
        Object[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void encryptAndDecryptWithRsa() throws Exception {
        X5WebViewActivity a = open(page(HOME));
        // A fresh 1024-bit pair each run, so the test does not depend on a stored key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String pub = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String priv = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());

        // The public key is passed as PEM with BEGIN and END lines, while decrypt takes the
        // private key as bare base64; the ciphertext must be a single line.
        String secret = call(a, "encrypt", "data", "你好 xj4", "key", "-----BEGIN PUBLIC KEY-----\n" + pub + "\n-----END PUBLIC KEY-----\n");
        assertTrue(secret.length() > 0 && !secret.contains("\n"));
        assertEquals("你好 xj4", call(a, "decrypt", "data", secret, "key", priv));
        // A key that cannot be parsed, or decrypting with the public key, gives "" instead of an
        // error.
        assertEquals("", call(a, "encrypt", "data", "x", "key", "not a key"));
        assertEquals("", call(a, "decrypt", "data", secret, "key", pub));
    }

    @Test
    public void delegateLoginAsksWechatOnlyOnQqPages() throws Exception {
        X5WebViewActivity a = open(page(HOME).putExtra("wxAppid", "wxA"));
        // The request uses the intent's wxAppid, "wxA", for both the app id and the state, not the
        // "wxPage" sent in the message.
        call(a, "delegateLogin", "wxAppid", "wxPage");
        assertTrue(logged("WXAPIFactory", "sendReq wxA"));
        assertTrue(logged("WXAPIFactory", "scope=snsapi_userinfo,snsapi_delegate"));
        assertTrue(logged("WXAPIFactory", "state=wxA"));
        // From a page on another host no request is sent, so the count of sendReq lines stays at
        // 1.
        call(open(page("http://example.com/")), "delegateLogin", "wxAppid", "wxPage");
        assertEquals(1, count("WXAPIFactory", "sendReq"));
    }

    @Test
    public void sendToGameStartsTheNamedActivity() throws Exception {
        // The className extra names the activity that sendToGame starts; the message's data
        // becomes its routeInfo extra.
        X5WebViewActivity a = open(page(HOME).putExtra("className", MainActivity.class.getName()));
        call(a, "sendToGame", "data", "route/1");
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("route/1", game.getStringExtra("routeInfo"));
        // A message without data returns "".
        assertEquals("", call(a, "sendToGame"));
        X5WebViewActivity b = open(page(HOME));
        call(b, "sendToGame", "data", "route/1");
        // With no className extra nothing is started.
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void alertAndConfirmDialogsAnswerThePage() {
        X5WebViewActivity a = open(page(HOME));
        AtomicInteger answered = new AtomicInteger();
        // The receiver counts how often the result is delivered, to prove the OK button answers
        // the page exactly once.
        JsResult alert = new JsResult(r -> answered.incrementAndGet());
        assertTrue(web(a).getWebChromeClient().onJsAlert(inner(a), HOME, "hello", alert));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());
        assertEquals(1, answered.get());
        JsResult confirm = new JsResult(r -> answered.incrementAndGet());
        web(a).getWebChromeClient().onJsConfirm(inner(a), HOME, "sure?", confirm);
        // The neutral button on a confirm cancels it rather than confirming.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void pagesOfTheHomeHostComeFromTheOfflinePackage() throws Exception {
        // The package URL's last path segment, ingame.zip, is the file name looked for in the
        // app's external Downloads directory; the file is written after launch, so it is read when
        // a request arrives.
        X5WebViewActivity a = open(page("http://game.qq.com/index.shtml").putExtra("zipFilePath", "http://127.0.0.1:1/ingame.zip")
                .putExtra("injectJsUrl", "http://game.qq.com/inject.js"));
        zip(new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ingame.zip"),
                "index.shtml", "<html><body><!--#include virtual=\"/inc/head.html\"--></body></html>",
                "inc/head.html", "<h1><!--#include virtual=\"/inc/title.html\"--></h1>",
                "inc/title.html", "XJ4",
                "css/main.css", "body{}");
        WebViewClient client = web(a).getWebViewClient();

        WebResourceResponse shtml = client.shouldInterceptRequest(inner(a), "http://game.qq.com/index.shtml");
        // Includes are resolved recursively: index.shtml pulls in /inc/head.html, which pulls in
        // /inc/title.html, giving <h1>XJ4</h1>, and the inject script tag is placed just before
        // </body>.
        assertEquals("<html><body><h1>XJ4</h1><script type='text/javascript' src='http://game.qq.com/inject.js'></script></body></html>", body(shtml));
        // The request-object overload is served from the package as well, with the MIME type taken
        // from the .css extension.
        WebResourceResponse css = client.shouldInterceptRequest(inner(a), request("http://game.qq.com/css/main.css"));
        assertEquals("text/css", css.getMimeType());
        assertEquals("body{}", body(css));
        // Requests for other hosts return null, so the WebView loads them itself.
        assertNull(client.shouldInterceptRequest(inner(a), "http://other.example.com/css/main.css"));
    }

    private static WebResourceRequest request(String url) {
        // A minimal GET request for the subresource overload; only the URL matters to the client.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void networkRequestsGetTheScriptTheCorsHeaderAndTheConfiguredIp() throws Exception {
        try (Host.Server server = new Host.Server()) {
            server.pages.put("/page.html", "<html><body>net</body></html>".getBytes("UTF-8"));
            server.pages.put("/lib.js", "var x;".getBytes("UTF-8"));
            server.pages.put("/main.css", "p{}".getBytes("UTF-8"));
            HashMap<String, String> hosts = new HashMap<>();
            // hostConfig maps a host name to the IP to connect to, so the localhost request below
            // is fetched through 127.0.0.1.
            hosts.put("localhost", "127.0.0.1");
            X5WebViewActivity a = open(page(HOME).putExtra("injectJsUrl", "http://game.qq.com/inject.js")
                    .putExtra("setAccessControl", true).putExtra("hostConfig", hosts));
            WebViewClient client = web(a).getWebViewClient();

            // HTML fetched from the network gets the inject script too, just before </body>.
            assertEquals("<html><body>net<script type='text/javascript' src='http://game.qq.com/inject.js'></script></body></html>",
                    body(client.shouldInterceptRequest(inner(a), request(server.url("/page.html")))));
            WebResourceResponse js = client.shouldInterceptRequest(inner(a), server.url("/lib.js"));
            // setAccessControl adds a wildcard CORS header to intercepted responses.
            assertEquals("*", js.getResponseHeaders().get("Access-Control-Allow-Origin"));
            assertEquals("var x;", body(js));
            WebResourceResponse css = client.shouldInterceptRequest(inner(a), "http://localhost:" + server.port() + "/main.css");
            assertEquals("p{}", body(css));
            assertEquals("text/css", css.getMimeType());

            X5WebViewActivity plain = open(page(HOME));
            // Without injectJsUrl, setAccessControl or hostConfig the client does not intercept
            // network requests.
            assertNull(web(plain).getWebViewClient().shouldInterceptRequest(inner(plain), server.url("/lib.js")));
        }
    }

    @Test
    public void navigationRefusesFilesAndHandsAppLinksAndDownloadsToAndroid() {
        X5WebViewActivity a = open(page(HOME));
        WebViewClient client = web(a).getWebViewClient();
        // The URL has a leading space, so the file check trims it first; true means the load is
        // blocked, and no activity is started.
        assertTrue(client.shouldOverrideUrlLoading(inner(a), " file:///sdcard/a.html"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // App schemes are handed to Android as browsable view intents carrying the original URL.
        for (String url : new String[] {"weixin://dl/business/?t=1", "mqqapi://share/to_fri?src=x"}) {
            assertTrue(client.shouldOverrideUrlLoading(inner(a), url));
            Intent app = shadowOf(a).getNextStartedActivity();
            assertEquals(Uri.parse(url), app.getData());
            assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        }
        // false lets the WebView load http pages itself.
        assertFalse(client.shouldOverrideUrlLoading(inner(a), "http://game.qq.com/b.html"));

        // Downloads are not made in the page; the URL is opened with ACTION_VIEW.
        web(a).getDownloadListener().onDownloadStart("http://dl.qq.com/a.apk", "ua", "", "application/octet-stream", 10);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://dl.qq.com/a.apk"), view.getData());
    }

    @Test
    public void theViewTakesThePagesBackgroundColour() {
        X5WebViewActivity a = open(page(HOME));
        // Values arrive as JSON strings, quotes included, from the script run on page finish; null
        // stands for no answer.
        String[] values = {"\"rgb(1, 2, 3)\"", "\"rgba(1, 2, 3, 0.5)\"", "\"rgba(0, 0, 0, 0)\"", "\"transparent\"", "\"rgb(a, b, c)\"", null};
        // The rgba alpha 0.5 becomes 128 (0.5 × 255 = 127.5, rounded up); fully transparent,
        // "transparent", malformed and null values all fall back to white.
        int[] colours = {Color.rgb(1, 2, 3), Color.argb(128, 1, 2, 3), Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};
        for (int i = 0; i < values.length; i++) {
            // Resetting the colour first keeps a colour left by the previous case from passing the
            // assertion.
            x5(a).setBackgroundColor(0);
            web(a).getWebViewClient().onPageFinished(inner(a), HOME);
            web(a).getLastEvaluatedJavascriptCallback().onReceiveValue(values[i]);
            assertEquals(values[i], colours[i], ((ColorDrawable) x5(a).getBackground()).getColor());
        }
    }

    @Test
    public void theBackButtonShowsAfterFiveSecondsGoesBackOrClosesAndDrags() {
        X5WebViewActivity a = open(page(HOME));
        View button = button(a);
        web(a).getWebViewClient().onPageStarted(inner(a), HOME, null);
        // The button appears 5000 ms after the page starts: hidden at 4900 ms, visible after the
        // next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.INVISIBLE, button.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, button.getVisibility());

        int width = a.getResources().getDisplayMetrics().widthPixels;
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // The move goes two screen widths right and above the top, so the button is clamped: its
        // right edge at the screen width and its top at 0.
        touch(button, MotionEvent.ACTION_MOVE, 10 + 2 * width, -500);
        touch(button, MotionEvent.ACTION_UP, 10 + 2 * width, -500);
        assertEquals(width, button.getRight());
        assertEquals(0, button.getTop());
        button.performClick();
        // A click following a drag does not go back.
        assertEquals(0, web(a).getGoBackInvocations());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // A 2-pixel move counts as a tap, so the following clicks act again: back when the WebView
        // can go back, otherwise finish.
        touch(button, MotionEvent.ACTION_UP, 12, 12);
        web(a).setCanGoBack(true);
        button.performClick();
        assertEquals(1, web(a).getGoBackInvocations());
        web(a).setCanGoBack(false);
        button.performClick();
        assertTrue(a.isFinishing());

        X5WebViewActivity hidden = open(page(HOME));
        web(hidden).getWebViewClient().onPageStarted(inner(hidden), HOME, null);
        // hideUi keeps the button hidden even after the 5 s delay has passed.
        prompt(hidden, "{\"method\":\"hideUi\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, button(hidden).getVisibility());
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are 0, and meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aLongPressedImageIsStoredOnceWritingIsAllowed() throws Exception {
        try (Host.Server server = new Host.Server()) {
            server.pages.put("/img.png", icon());
            X5WebViewActivity a = open(page(HOME));
            // The hit test reports an image at the local server's URL, which is what the context
            // menu offers to store.
            shadowOf(inner(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.url("/img.png")));
            ContextMenuBuilder menu = new ContextMenuBuilder(a);
            a.onCreateContextMenu(menu, x5(a), null);
            assertEquals("存储图像", menu.getItem(0).getTitle());

            menu.performItemAction(menu.getItem(0), 0);
            // Saving first asks for the write permission with request code 2017; a denial shows an
            // explanatory toast and stores nothing.
            assertEquals(2017, shadowOf(a).getLastRequestedPermission().requestCode);
            String[] write = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            a.onRequestPermissionsResult(2017, write, new int[] {-1});
            assertEquals("\u6ca1\u6709\u6743\u9650\u5b58\u50a8\u56fe\u50cf\uff0c\u53ef\u5728\"\u8bbe\u7f6e->\u5e94\u7528\u7ba1\u7406\"\u4e2d\u6253\u5f00\u5b58\u50a8\u6743\u9650", ShadowToast.getTextOfLatestToast());

            shadowOf(app()).grantPermissions(write);
            a.onRequestPermissionsResult(2017, write, new int[] {0});
            // After the grant the image is fetched in the background and a second toast reports
            // the result, so the file count is read only after it shows.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            File dir = new File(Environment.getExternalStorageDirectory(), "IngameBrowser");
            assertEquals(1, dir.list().length);
            menu.performItemAction(menu.getItem(0), 0);
            waitFor(() -> ShadowToast.shownToastCount() == 3);
            // A second save adds a second file, so each save gets its own name.
            assertEquals(2, dir.list().length);
        }
    }

    @Test
    public void chosenFilesGoBackToThePage() {
        X5WebViewActivity a = open(page(HOME));
        Uri file = Uri.parse("content://files/1");
        List<Object> got = new ArrayList<>();
        // The chooser's picked URI is returned to the page as a one-element array.
        assertTrue(web(a).getWebChromeClient().onShowFileChooser(inner(a), got::add, null));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, (Uri[]) got.get(0));
        // The older openFileChooser path delivers null when the pick is cancelled.
        web(a).getWebChromeClient().openFileChooser(got::add, "*/*", "");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));
    }

    @Test
    public void theOfflinePackageIsDownloadedOverWifiAndReplacedWhenComplete() throws Exception {
        X5WebViewActivity a = open(page(HOME).putExtra("zipFilePath", "http://127.0.0.1:1/ingame.zip"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        // The download id is not returned to the test, so ids are probed upward from 0 until a
        // request is found.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // The offline package downloads only over Wi-Fi, into ingame_tmp.zip beside the live
        // ingame.zip.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        File dir = a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(dir, "ingame_tmp.zip").getPath(), request.getDestination().getPath());
        Files.write(new File(dir, "ingame.zip").toPath(), "old".getBytes());
        Files.write(new File(dir, "ingame_tmp.zip").toPath(), "new".getBytes());

        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // A failed download leaves the live package untouched; only a successful one replaces it
        // and removes the temporary file.
        request.setStatus(DownloadManager.STATUS_FAILED);
        a.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("old", new String(Files.readAllBytes(new File(dir, "ingame.zip").toPath())));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        a.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new", new String(Files.readAllBytes(new File(dir, "ingame.zip").toPath())));
        assertFalse(new File(dir, "ingame_tmp.zip").exists());
    }

    @Test
    public void sendRequestToHostGoesToTheIpAndDispatchesTheAnswer() throws Exception {
        try (Host.Server server = new Host.Server()) {
            server.pages.put("/api", "answer".getBytes("UTF-8"));
            X5WebViewActivity a = open(page(HOME));
            // The request connects to the given IP but sends the URL's host name, as the server's
            // record of the Host header shows, and posts the body "a=1".
            a.sendRequestToHost("http://api.game.test:" + server.port() + "/api", "127.0.0.1", "a=1", "c=1", HOME, "POST", "UTF-8", "onAnswer", "f1");
            // The answer comes back asynchronously as a javascript: load that names the callback
            // and carries the flag and response.
            waitFor(() -> String.valueOf(web(a).getLastLoadedUrl()).contains("onAnswer"));
            String script = web(a).getLastLoadedUrl();
            assertTrue(script, script.startsWith("javascript:") && script.contains("event.flag = \"f1\"") && script.contains("event.response = \"answer\""));
            assertEquals("api.game.test", server.hosts.get("/api"));
            assertEquals("a=1", server.bodies.get("/api"));
        }
    }

    @Test
    public void lowMemoryReloadsPictureInPictureExitIsToldAndDestroyRemovesTheView() {
        ActivityController<X5WebViewActivity> c = controller(page(HOME)).setup();
        X5WebViewActivity a = c.get();
        a.onLowMemory();
        // Low memory and running-low trimming together cause one reload; complete trimming causes
        // another.
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(1, web(a).getReloadInvocations());
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertEquals(2, web(a).getReloadInvocations());
        a.onPictureInPictureModeChanged(false);
        // Leaving picture-in-picture tells the page through a fixed JavaScript callback.
        assertEquals("javascript:exitPictureInPictureModeCallback();", web(a).getLastLoadedUrl());

        WebView view = x5(a);
        ShadowWebView inner = web(a);
        // Clearing the list keeps destroyAll from destroying this controller a second time.
        launched.clear();
        c.pause().stop().destroy();
        // Destroy detaches the X5 view from its parent and destroys the inner WebView.
        assertNull(view.getParent());
        assertTrue(inner.wasDestroyCalled());
    }
}
