/*
 * Hosts a full-screen com.tencent.smtt WebView for one home page passed in the launch intent. It
 * adds a draggable floating back button and a prompt()-based JSON bridge that answers only pages
 * on the home page's host. onCreate reads the intent, falling back to saved state, then builds the
 * layout, installs a chrome client, a view client and a download listener, and loads the page. The
 * view client can answer requests from mock data or a downloaded zip archive, splice a script tag
 * before </body>, add CORS headers, and pin hosts to IPs through InetAddress's address cache.
 * Fields such as htmlMetaCharset, needShow and isClick carry state between these callbacks, and
 * bridge routes call the public methods for sharing, device info, shortcuts and closing.
 */
package com.tencent.msdk.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.eQQScene;
import com.tencent.msdk.api.eWechatScene;
import com.tencent.msdk.tools.Base64;
import com.tencent.msdk.tools.CommonUtil;
import com.tencent.msdk.tools.Logger;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class X5WebViewActivity extends Activity {
  /**
   * View id given to the web view so the floating button's RelativeLayout rules can anchor to its
   * bottom-right corner.
   */
  private static final int WEBVIEW_ID = 1;
  /**
   * Request codes that let onActivityResult tell which stored file-chooser callback to answer: the
   * single-Uri one from openFileChooser or the Uri[] one from onShowFileChooser.
   */
  private static final int FILE_CHOOSER_ANDROID4 = 110;
  private static final int FILE_CHOOSER_ANDROID5 = 111;
  /**
   * Request code matched in onRequestPermissionsResult to resume the pending image save once
   * storage access is decided.
   */
  private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;
  private WebView webView = null;
  private RelativeLayout layout = null;
  private String homePage = null;
  private String homePageHost = null;
  /**
   * Taken from the launch intent or saved state and never checked on the device;
   * isPlatformInstalled(1) returns it as is.
   */
  private Boolean isWXInstalled = false;
  /**
   * Returned unchanged to pages through the getAccountType bridge route; defaults to 0 when
   * neither the intent nor saved state supplies it.
   */
  private int platform = 0;
  private ProgressDialog dialog = null;
  private ImageButton uiLayer = null;
  /**
   * Written by the button's touch listener on ACTION_UP and read by its click listener, which
   * Android calls after ACTION_UP, so a drag longer than 5 pixels suppresses the back or close
   * action.
   */
  private boolean isClick = true;
  /**
   * Gate for the floating button: onPageStarted sets it and schedules showUi only while it is
   * false, and hideUi clears it, so a pending showUi does nothing and the next page start
   * schedules a new one.
   */
  private boolean needShow = false;
  /**
   * Image address captured from the context-menu hit test; it must stay set until a possible
   * asynchronous permission grant, which then saves it.
   */
  private String imgUrl = null;
  private ValueCallback<Uri> uploadFile;
  /**
   * When non-null, each key is a URL prefix and its string value is served as the response body by
   * getLocalResource before any other interception.
   */
  private JSONObject mockData = null;
  /**
   * Set as soon as a zipFilePath extra is present; getLocalResource then serves same-host requests
   * from the archive on disk, which is the one from an earlier download until the new one
   * finishes.
   */
  private Boolean useZipFile = false;
  /**
   * Charset most recently found by dealHtmlMetaCharset; it persists across pages and is used as
   * the charset of later responses, including non-HTML zip entries and addResponseHeaders fetches.
   */
  private String htmlMetaCharset = "UTF-8";
  private ValueCallback<Uri[]> filePathCallback;
  /**
   * Maps a lower-case extension including its dot, for example ".png" to "image/png"; callers
   * lower-case the extension before lookup, and unlisted extensions are not served from the zip or
   * rewritten for pinned hosts.
   */
  Map<String, String> contentTypeMap = new HashMap<String, String>()
    {
    {
      put(".asf", "video/x-ms-asf");
      put(".asx", "video/x-ms-asf");
      put(".avi", "video/x-msvideo");
      put(".bin", "application/octet-stream");
      put(".cco", "application/x-cocoa");
      put(".crt", "application/x-x509-ca-cert");
      put(".css", "text/css");
      put(".deb", "application/octet-stream");
      put(".der", "application/x-x509-ca-cert");
      put(".dll", "application/octet-stream");
      put(".dmg", "application/octet-stream");
      put(".ear", "application/java-archive");
      put(".eot", "application/octet-stream");
      put(".exe", "application/octet-stream");
      put(".flv", "video/x-flv");
      put(".gif", "image/gif");
      put(".hqx", "application/mac-binhex40");
      put(".htc", "text/x-component");
      put(".htm", "text/html");
      put(".html", "text/html");
      put(".ico", "image/x-icon");
      put(".img", "application/octet-stream");
      put(".iso", "application/octet-stream");
      put(".jar", "application/java-archive");
      put(".jardiff", "application/x-java-archive-diff");
      put(".jng", "image/x-jng");
      put(".jnlp", "application/x-java-jnlp-file");
      put(".jpeg", "image/jpeg");
      put(".jpg", "image/jpeg");
      put(".js", "application/x-javascript");
      put(".mml", "text/mathml");
      put(".mng", "video/x-mng");
      put(".mov", "video/quicktime");
      put(".mp3", "audio/mpeg");
      put(".mpeg", "video/mpeg");
      put(".mpg", "video/mpeg");
      put(".msi", "application/octet-stream");
      put(".msm", "application/octet-stream");
      put(".msp", "application/octet-stream");
      put(".pdb", "application/x-pilot");
      put(".pdf", "application/pdf");
      put(".pem", "application/x-x509-ca-cert");
      put(".pl", "application/x-perl");
      put(".pm", "application/x-perl");
      put(".png", "image/png");
      put(".prc", "application/x-pilot");
      put(".ra", "audio/x-realaudio");
      put(".rar", "application/x-rar-compressed");
      put(".rpm", "application/x-redhat-package-manager");
      put(".rss", "text/xml");
      put(".run", "application/x-makeself");
      put(".sea", "application/x-sea");
      put(".shtml", "text/html");
      put(".stm", "text/html");
      put(".shtm", "text/html");
      put(".sit", "application/x-stuffit");
      put(".swf", "application/x-shockwave-flash");
      put(".tcl", "application/x-tcl");
      put(".tk", "application/x-tcl");
      put(".txt", "text/plain");
      put(".war", "application/java-archive");
      put(".wbmp", "image/vnd.wap.wbmp");
      put(".wmv", "video/x-ms-wmv");
      put(".xml", "text/xml");
      put(".xpi", "application/x-xpinstall");
      put(".zip", "application/zip");
    }
  };
  /**
   * Final name of the archive in the app's external downloads directory; downloads land in a
   * temporary name and are renamed to this only on success.
   */
  private static final String ingameZipFile = "ingame.zip";
  /**
   * After onCreate this holds a complete script tag, not a URL, ready to be spliced in before the
   * last </body> of HTML responses.
   */
  private String injectJsUrl = null;
  /**
   * Raw script URL kept so addResponseHeaders can recognise a request for the injected script and
   * decode it with injectJsCharset instead of the page charset.
   */
  private String originalInjectJsUrl = null;
  /**
   * When true, .js requests to hosts other than the home page host are re-fetched and given an
   * Access-Control-Allow-Origin header.
   */
  private Boolean setAccessControl = false;
  private String injectJsCharset = null;
  /**
   * Host to dotted IPv4 string; each intercepted request for a listed host writes that pair into
   * InetAddress's cache first.
   */
  private Map<String, String> hostConfig = null;
  private String qqAppid = null;
  private String wxAppid = null;
  /**
   * Class name started by the sendToGame bridge route; without it that route only confirms an
   * empty result.
   */
  private String activityClassName = null;
  /**
   * Kept so onDestroy can unregister the download-complete receiver that downloadZipFile
   * registers.
   */
  private BroadcastReceiver downloadReceiver = null;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only one permission is ever requested with this code, so the first grant result decides; an
    // empty array, as after a cancelled request, counts as denied.
    if (EXTERNAL_STORAGE_REQUEST_CODE == requestCode) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        new SaveImage().execute(imgUrl);
      } else {
        Toast.makeText(getApplicationContext(), "\u6ca1\u6709\u6743\u9650\u5b58\u50a8\u56fe\u50cf\uff0c\u53ef\u5728\"\u8bbe\u7f6e->\u5e94\u7528\u7ba1\u7406\"\u4e2d\u6253\u5f00\u5b58\u50a8\u6743\u9650", Toast.LENGTH_LONG).show();
      }
    }
  }

  private void requestPermission() {
    // Below API 23 the permission is granted at install time, so the save starts at once;
    // otherwise the save waits for onRequestPermissionsResult.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQUEST_CODE);
      return;
    }

    new SaveImage().execute(imgUrl);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Adds the save and cancel items only when the long-pressed target is an image or an image
    // inside a link; other targets get no items from this method.
    super.onCreateContextMenu(menu, v, menuInfo);
    try {
      // One listener is shared by both items; returning false for the item that is not the save
      // item leaves the click to the menu's default handling.
      MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            if (item.getTitle() == "\u5b58\u50a8\u56fe\u50cf") {
              requestPermission();
              return true;
            }

            return false;
          }
        };

      if (v instanceof WebView) {
        WebView.HitTestResult result = ((WebView)v).getHitTestResult();

        if (result != null) {
          int type = result.getType();

          if(WebView.HitTestResult.IMAGE_TYPE == type || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == type) {
            // For image hits getExtra holds the image URL, saved to the field because the save may
            // run later, after a permission dialog.
            imgUrl = result.getExtra();
            menu.setHeaderTitle("提示");
            menu.add(0, v.getId(), 0, "存储图像").setOnMenuItemClickListener(listener);
            menu.add(0, v.getId() + 1, 1, "取消").setOnMenuItemClickListener(listener);
          }
        }
      }
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }
  }

  /**
   * Downloads the chosen image off the UI thread, writes it as a JPEG and registers it with the
   * media store; the returned message is shown as a toast by onPostExecute on the UI thread.
   */
  private class SaveImage extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String ... url) {
      try {
        HttpURLConnection connection = (HttpURLConnection)(new URL(url[0]).openConnection());
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(40000);

        InputStream inputStream = connection.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        connection.disconnect();
        // A single folder directly under the external storage root; mkdir creates only that one
        // level and a failure returns an error message instead of throwing.
        File dir = new File(Environment.getExternalStorageDirectory(), "IngameBrowser");

        if(!dir.exists()) {
          if (! dir.mkdir()) {
            return "\u521b\u5efa\u5b58\u50a8\u8def\u5f84\u5931\u8d25";
          }
        }

        // The name comes from the current time in milliseconds, so two saves in the same
        // millisecond would write to one file.
        final String filename = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, filename);
        FileOutputStream fos = new FileOutputStream(file);

        // Re-encodes whatever format was downloaded as JPEG at quality 100; an undecodable image
        // leaves bitmap null, the compress call throws, and the failure message is returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();

        final String filepath = file.getAbsolutePath();

        // Registering with MediaStore and broadcasting a scan request makes the new file visible
        // to gallery apps without waiting for a media rescan.
        MediaStore.Images.Media.insertImage(X5WebViewActivity.this.getContentResolver(), filepath, filename, null);

        X5WebViewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filepath)));

        return "\u5b58\u50a8\u56fe\u50cf\u6210\u529f";
      } catch (Exception e) {
        Logger.e("--Exception--", e.getMessage());

        return "\u5b58\u50a8\u56fe\u50cf\u5931\u8d25";
      }
    }

    @Override
    protected void onPostExecute(String result) {
      Toast.makeText(X5WebViewActivity.this.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onDestroy() {
    // The view's children are removed and the view detached from its layout before destroy(), so
    // the destroyed view is no longer part of the layout.
    if (webView != null) {
      webView.removeAllViews();

      if (layout != null) {
        layout.removeView(webView);
      }

      webView.destroy();

      // Empties InetAddress's address cache by reflection, dropping the host-to-IP entries
      // writeSystemDnsCache put there for hostConfig; any reflection failure is logged and
      // destruction goes on.
      try {
        Field field = InetAddress.class.getDeclaredField("addressCache");
        field.setAccessible(true);
        Object address_cache = field.get(InetAddress.class);
        Method clear = address_cache.getClass().getDeclaredMethod("clear");
        clear.invoke(address_cache);
      } catch (Exception e) {
        Logger.e("--Exception--", e.getMessage());
      }
    }

    // The receiver exists only when a zip download was started; it must be unregistered before the
    // activity goes away.
    if (downloadReceiver != null) {
      unregisterReceiver(downloadReceiver);
    }

    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Each stored callback is answered once, with null when the user cancels, so the page's
    // pending file input is released, and then cleared so a later chooser starts fresh.
    try {
      if (FILE_CHOOSER_ANDROID4 == requestCode) {
        if (null == uploadFile) {
          return;
        }

        Uri result = null;

        if (data != null && resultCode == RESULT_OK) {
          result = data.getData();
        }

        uploadFile.onReceiveValue(result);
        uploadFile = null;
      } else if (FILE_CHOOSER_ANDROID5 == requestCode) {
        if (null == filePathCallback) {
          return;
        }

        Uri result = null;

        if (data != null && resultCode == RESULT_OK) {
          result = data.getData();
        }

        // The Uri[] callback receives null on cancel rather than an empty array; a chosen file
        // arrives as a one-element array.
        filePathCallback.onReceiveValue(result == null ? null : new Uri[] {result});
        filePathCallback = null;
      }
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saves the three values onCreate falls back to when the relaunch intent lacks them; other
    // settings such as injectJsUrl come only from the intent.
    super.onSaveInstanceState(outState);

    if (outState != null) {
      try {
        outState.putString("url", homePage);
        outState.putBoolean("isWXInstalled", isWXInstalled);
        outState.putInt("platform", platform);
      } catch (Exception e) {
        Logger.e("--Exception--", e.getMessage());
      }
    }
  }

  /**
   * Reloads the current page when the system signals memory pressure; a missing view or a reload
   * failure is only logged.
   */
  private void reloadWebView() {
    try {
      if (webView != null) {
        webView.reload();
      }
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    reloadWebView();
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);

    // Only TRIM_MEMORY_COMPLETE triggers a reload; milder trim levels leave the page alone.
    if (TRIM_MEMORY_COMPLETE == level) {
      reloadWebView();
    }
  }

  public static void writeSystemDnsCache(String host, String ip) {
    try {
      Field field = InetAddress.class.getDeclaredField("addressCache");
      field.setAccessible(true);

      Object address_cache = field.get(InetAddress.class);
      Class c = address_cache.getClass();
      Method method = null;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        method = c.getDeclaredMethod("put", new Class[]{String.class, int.class, InetAddress[].class});
      } else {
        method = c.getDeclaredMethod("put", new Class[]{String.class, InetAddress[].class});
      }

      method.setAccessible(true);

      String[] ip_part = ip.split("\\.");
      byte[] bytes = new byte[4];

      for (int i = 0; i < 4; i++) {
        bytes[i] = (byte) (Integer.parseInt(ip_part[i]) & 255);
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        method.invoke(address_cache, host , 0, new InetAddress[]{InetAddress.getByAddress(bytes)});
      } else {
        method.invoke(address_cache, host, new InetAddress[]{InetAddress.getByAddress(bytes)});
      }
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }
  }

  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
    // Leaving picture-in-picture calls a global function the page must define; entering does
    // nothing here.
    if (!isInPictureInPictureMode) {
      webView.loadUrl("javascript:exitPictureInPictureModeCallback();");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The first try block reads configuration and finishes the activity on any failure; the second
    // builds the views and loads the page.
    super.onCreate(savedInstanceState);

    try {
      Intent launchIntent = getIntent();

      // The intent value wins; saved state is used only when the intent has no url, for example
      // after the process was recreated.
      this.homePage = launchIntent.getStringExtra("url");

      if (this.homePage == null && savedInstanceState != null) {
        this.homePage = savedInstanceState.getString("url");
      }

      // A missing home page or one using the file: scheme ends the activity before any view is
      // built.
      if (this.homePage == null || this.homePage.trim().toLowerCase().startsWith("file:")) {
        Logger.e("--Exception--", "首页不能为空，且不支持file协议");

        finish();

        return;
      }
      // This host gates the prompt bridge, zip serving and the cross-host check for .js requests.
      this.homePageHost = Uri.parse(this.homePage).getHost();

      this.injectJsUrl = launchIntent.getStringExtra("injectJsUrl");

      // The tag is built once here; for example, URL s.js with charset GBK gives a script tag with
      // charset='GBK' and src='s.js'.
      if (this.injectJsUrl != null) {
        this.originalInjectJsUrl = this.injectJsUrl;
        this.injectJsCharset = launchIntent.getStringExtra("injectJsCharset");

        if (this.injectJsCharset != null) {
          this.injectJsUrl = "<script type='text/javascript' charset='" + this.injectJsCharset + "' src='" + this.injectJsUrl + "'></script>";
        } else {
          this.injectJsUrl = "<script type='text/javascript' src='" + this.injectJsUrl + "'></script>";
        }
      }

      // Intent extras still take precedence; saved values are only the defaults passed to
      // getBooleanExtra and getIntExtra.
      if (savedInstanceState != null) {
        this.isWXInstalled = launchIntent.getBooleanExtra("isWXInstalled", savedInstanceState.getBoolean("isWXInstalled", false));
        this.platform = launchIntent.getIntExtra("platform", savedInstanceState.getInt("platform", 0));
      } else {
        this.isWXInstalled = launchIntent.getBooleanExtra("isWXInstalled", false);
        this.platform = launchIntent.getIntExtra("platform", 0);
      }
      this.qqAppid = launchIntent.getStringExtra("qqAppid");
      this.wxAppid = launchIntent.getStringExtra("wxAppid");

      // 1: landscape only, 2: portrait only, anything else leaves the orientation unchanged
      int orientation = launchIntent.getIntExtra("supportedOrientations", 3);

      if (1 == orientation) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else if (2 == orientation) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      final String zipFilePath = launchIntent.getStringExtra("zipFilePath");

      // An empty path is treated like a missing one, so no download starts and zip serving stays
      // off.
      if (zipFilePath != null && !"".equalsIgnoreCase(zipFilePath)) {
        this.useZipFile = true;
        downloadZipFile(zipFilePath);
      }

      this.setAccessControl = launchIntent.getBooleanExtra("setAccessControl", false);
      // The unchecked cast is taken on trust; a missing extra leaves hostConfig null and skips IP
      // pinning.
      this.hostConfig = (Map<String, String>) launchIntent.getSerializableExtra("hostConfig");
      this.activityClassName = launchIntent.getStringExtra("className");
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());

      finish();

      return;
    }

    try {
      // The loading dialog is dismissed by onPageFinished or by the first prompt() call, whichever
      // comes first.
      this.dialog = ProgressDialog.show(this, null, "页面加载中，请稍候...");

      this.layout = new RelativeLayout(this);
      RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.webView = new WebView(this);
      this.webView.setId(WEBVIEW_ID);
      this.webView.setBackgroundColor(Color.TRANSPARENT);
      this.layout.addView(this.webView, p1);

      registerForContextMenu(this.webView);

      this.uiLayer = new ImageButton(X5WebViewActivity.this);
      // The button's background is made fully transparent so only its bitmap shows.
      this.uiLayer.getBackground().setAlpha(0);
      byte[] bitmapData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDE0IDc5LjE1MTQ4MSwgMjAxMy8wMy8xMy0xMjowOToxNSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDoyODI2NjcyNUZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDoyODI2NjcyNkZFM0UxMUU2OTQ0Q0UyMjk2RDY3ODBDMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjI4MjY2NzIzRkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjI4MjY2NzI0RkUzRTExRTY5NDRDRTIyOTZENjc4MEMxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+jCVhnAAABENJREFUeNrsndtLk2Ecx99tzhllamQGRe6m6ZVBk4QUNEHvqtGFoHfd1N8U3XS4GF1Z86IhoS9lwSAvRKJ0QdqFzIxU8sCabv1+9Wys2MHNHZ7D9wNfeDcdjN+H533e33vY47DKw0HxUroonZQOSivFQ2mwzOKAEqdsUdYpq5QlygolVU5hS6GNMkTpE9sgP5uUCMUW2xUVcpJyizJg4AioxAiao4Qou5UQ0ksZp5xCbY/FDiVIeV/on1wF/uakTFDuUBpRz2PDNfRTWigf8s0vrgIfvk+5hjpWHD4IukRZoBweRQiPjHuUK6hd1eCj0guU+f9HSi4hE+IoClSX85TTlMVCQnrFnAFqt/vi3mUte/eUfWg7jhrVHK55cy4hARza1oV0j/ePkDOUftSmbvQLBxkhg0V6ElBdXMLBHyEOHFVJATtwsBCvhROFMsAOvCykG7WQhi6naOOBJH2JU3SMQJLunYW0oA7S0MJCPKiDNHhYCK4AykODEzWQCwiBEAAhEAIgBEIAhJSB2+12hEKhgeXl5UBPT4/0V0T5WsgDnWWEw+HB4eFhH7+ORqPffD7fc4wQCWQIId+lb9U1ljFEMi6n37NtOxoIBN5iDpFExujoqJ1IJFIQAhlmCtFBhjZCdJGhhRCdZCgvRDcZSgvRUYayQnSVoaQQnWUoJ0R3GUoJMUGGMkJMkcE0qCBjenp6iNBehvQjxDQZUgsxUYa0QkyVIa0QU2UwUl5T39/fv9vU1OTm7Y2NjZ9er/fZ3t5e0jIAKUdIJBJZSW+3t7c3T01NDfJuDELqxMjICO2l7M/p19x/cB9ighQphfBcQXPGrIlSpD3sNVWK1I2hiVKkP5dlmhQlTi5mSYnqLkWZ0+9Ciq27FKUuUJkgRblLuLpLUfImB52lKHsbkK5SlL5RTkcpyt9KqpsULW621kmKNo8j6CJFqwd2dJCi3SNtqkvR8incfFImJyf7IaTOUmZmZjJSfD7fWdm/N/+i8k1dpSSTSSsYDK76/f4T9DI1Njb2KhaL/ZL5O2v9Sw5oDAGEQAiAEAgBEAIgBELA0YQcoAzScMBC4qiDNMRZyDbqIA3bLCSGOkhDjIV8RR2kYZWFLKEO0rDEQr5QNlGLusMOVlgIP2ocQT3qDjtIpRtDG/1IffsP4SDTqfNwmUNd6sa79LSRfeokRNlFbWoO1zyzQED2kt0Jyg/KVdSopjzlyTyXEGbN+rvyZyfqVBPeUF5mv5FrUfuPlIsW1sitNguUx5RkMSFJ8c+8ivQ51K0qLFIeimnCKiaEOaTMU5qx+6o4rymP8rUZrgIfTAmT6xRepaYRtTwWO5QnlLCobU6Oejc4L6Z1m3LdwmLG5TR93Ge8EFIKUurt+W2UG5Q+SitqXZAt6+/pkFmrhHOF5T4vwZ/zUrrF5N8hZHmK7AZ1hOfbuCg67975csYn0VuU/JOEvwUYAIuLUB1MJrntAAAAAElFTkSuQmCC", 0);
      // Scales the embedded 100-pixel icon by density/3; at density 3.0 it stays 100 by 100, and
      // at density 2.0 it becomes (int)(66.67 + 0.5) = 67 pixels per side.
      float scale = getResources().getDisplayMetrics().density / 3;

      this.uiLayer.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length), (int)(scale * 100 + 0.5), (int)(scale * 100 + 0.5), true));

      final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

      // Both rules anchor the button to the web view's bottom-right corner until the user drags
      // it.
      layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, WEBVIEW_ID);
      layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, WEBVIEW_ID);

      // Drags the button with the finger using raw screen coordinates. Each move shifts it by the
      // delta since the last event and clamps it inside the screen. Returning false lets the click
      // listener still run.
      this.uiLayer.setOnTouchListener(new View.OnTouchListener() {
          private int lastX = 0;
          private int lastY = 0;
          private int downX = 0;
          private int downY = 0;

          @Override
          public boolean onTouch(View v, MotionEvent event) {
            try {
              int screenWidth = getResources().getDisplayMetrics().widthPixels;
              int screenHeight = getResources().getDisplayMetrics().heightPixels;

              switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                  lastX = (int)event.getRawX();
                  lastY = (int)event.getRawY();
                  downX = lastX;
                  downY = lastY;
                  break;

                case MotionEvent.ACTION_MOVE:
                  int dx = (int)event.getRawX() - lastX;
                  int dy = (int)event.getRawY() - lastY;
                  int left = v.getLeft() + dx;
                  int top = v.getTop() + dy;
                  int right = v.getRight() + dx;
                  int bottom = v.getBottom() + dy;

                  // Clamping keeps the button's size: with a 1080-pixel screen width and a
                  // 100-pixel button, a computed right edge of 1100 becomes right 1080 and left
                  // 980.
                  if (left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                  }

                  if (right > screenWidth) {
                    right = screenWidth;
                    left = right - v.getWidth();
                  }

                  if (top < 0) {
                    top = 0;
                    bottom = top + v.getHeight();
                  }

                  if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - v.getHeight();
                  }

                  // v.layout moves the view directly without changing its layout params, so a new
                  // layout pass can return it to the anchored corner.
                  v.layout(left, top, right, bottom);

                  lastX = (int)event.getRawX();
                  lastY = (int)event.getRawY();

                  break;
                case MotionEvent.ACTION_UP:
                  // a release within 5 pixels of the press counts as a click
                  if (Math.abs((int)(event.getRawX() - downX)) <= 5 && Math.abs((int)(event.getRawY() - downY)) <= 5) {
                    isClick = true;
                  } else {
                    isClick = false;
                  }

                  break;
              }
            } catch (Exception e) {

            }

            return false;
          }
        });

      // Acts only for a real tap: it steps back through the web view's history and closes the
      // activity when there is no page to go back to.
      this.uiLayer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              if (!isClick) {
                return;
              }

              if (webView.canGoBack()) {
                webView.goBack();
              } else {
                closeWebview();
              }
            } catch (Exception e) {

            }
          }
        });

      // The button starts hidden; showUi reveals it five seconds after the first page start unless
      // hideUi runs first.
      this.uiLayer.setVisibility(View.INVISIBLE);
      this.layout.addView(this.uiLayer, layoutParams);

      setContentView(this.layout, layoutParams);

      this.webView.setWebChromeClient(new WebChromeClient(){
          @Override
          public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only error-level console messages are logged, with line and source; everything else
            // passes to the default handler.
            if (ConsoleMessage.MessageLevel.ERROR == consoleMessage.messageLevel()) {
              Logger.e("--Exception--", consoleMessage.message() + " -- from line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            }

            return super.onConsoleMessage(consoleMessage);
          }

          @Override
          public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // JavaScript alert() is shown in a native dialog that cannot be cancelled, so the
            // page's script stays blocked until OK calls confirm().
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

            builder.setTitle("\u63d0\u793a").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
                }
              }).setCancelable(false).create().show();

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                  return true;
                }
              });

            return true;
          }

          @Override
          public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // JavaScript confirm() maps OK to confirm() and the neutral button to cancel(); the
            // dialog cannot be cancelled, so one of the two is always reached.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

            builder.setTitle("\u63d0\u793a").setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
                }
              })
            .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  result.cancel();
                }
              })
            .setCancelable(false).create().show();

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                  return true;
                }
              });

            return true;
          }

          @Override
          public boolean onJsPrompt(WebView view, String pageUrl, String message, String defaultValue, final JsPromptResult result) {
            // Page script calls prompt() with a JSON string holding a "method" field and reads the
            // return value as the result. A route is read only when the calling page's host
            // matches the home page host. Messages that are not JSON or come from other hosts fall
            // through to an ordinary prompt dialog.
            String route = null;

            try {
              // Any prompt, bridge call or not, also dismisses the loading dialog.
              if (null != dialog) {
                dialog.dismiss();
                dialog = null;
              }

              // A message that is not JSON throws here before a route is set, so the catch block
              // below lets it fall through to the normal prompt dialog.
              JSONObject jsonObject = new JSONObject(message);

              // only pages of the home page's host reach the bridge
              if (homePageHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
                route = jsonObject.getString("method");
              }

              // Every recognised branch answers the prompt exactly once, and unknown route names
              // get an empty string, so the page is never left waiting.
              if (null != route) {
                if (route.equalsIgnoreCase("isAndroid")) {
                  result.confirm("1");
                } else if (route.equalsIgnoreCase("getAccountType")) {
                  result.confirm(Integer.toString(getAccountType()));
                } else if (route.equalsIgnoreCase("addShortcut")) {
                  // getString throws when a key is missing; the catch block then answers with an
                  // empty string because the route is already set.
                  String name = jsonObject.getString("name");
                  String imgUrl = jsonObject.getString("imgUrl");
                  String url = jsonObject.getString("url");

                  if (null != name && null != imgUrl && null != url) {
                    addShortcut(name, imgUrl, url);
                  }

                  result.confirm("");
                } else if (route.equalsIgnoreCase("getDeviceInfo")) {
                  result.confirm(getDeviceInfo());
                } else if (route.equalsIgnoreCase("getNetworkType")) {
                  result.confirm(getNetworkType());
                } else if (route.equalsIgnoreCase("closeWebview")) {
                  // The result is confirmed before finishing so the page's prompt() returns first.
                  result.confirm("");
                  closeWebview();
                } else if (route.equalsIgnoreCase("isPlatformInstalled")) {
                  int platformType = jsonObject.getInt("platformType");
                  boolean isInstalled = isPlatformInstalled(platformType);

                  // Answers "1" or "0"; type 1 reports the isWXInstalled flag from the intent and
                  // type 2 checks for the QQ package.
                  result.confirm(isInstalled ? "1" : "0");
                } else if (route.equalsIgnoreCase("sendToQQ")) {
                  int platformType = jsonObject.getInt("scene");
                  String title = jsonObject.getString("title");
                  String desc = jsonObject.getString("desc");
                  String url = jsonObject.getString("url");
                  String imgUrl = jsonObject.getString("imgUrl");

                  // A non-blank qqAppid extra selects the direct Tencent API share; otherwise
                  // sharing goes through WGPlatform.
                  if (null == qqAppid || qqAppid.trim().length() == 0) {
                    sendToQQ(platformType, title, desc, url, imgUrl);
                  } else {
                    sendToQQ(qqAppid, platformType, title, desc, url, imgUrl);
                  }

                  result.confirm("");
                } else if (route.equalsIgnoreCase("sendToWeixinWithUrl")) {
                  int platformType = jsonObject.getInt("scene");
                  String title = jsonObject.getString("title");
                  String desc = jsonObject.getString("desc");
                  String url = jsonObject.getString("url");
                  String imgUrl = jsonObject.getString("imgUrl");

                  // Same choice for Weixin: a non-blank wxAppid extra uses IWXAPI directly,
                  // otherwise WGPlatform sends the link.
                  if (null == wxAppid || wxAppid.trim().length() == 0) {
                    sendToWeixinWithUrl(platformType, title, desc, url, imgUrl);
                  } else {
                    sendToWeixinWithUrl(wxAppid, platformType, title, desc, url, imgUrl);
                  }

                  result.confirm("");
                } else if (route.equalsIgnoreCase("hideUi")) {
                  hideUi();
                  result.confirm("");
                } else if (route.equalsIgnoreCase("encrypt")) {
                  String data = jsonObject.getString("data");
                  String key = jsonObject.getString("key");

                  if (null != data && null != key) {
                    try {
                      // The RSA helper's output is returned to the page as is; any exception
                      // answers with an empty string instead of an error.
                      data = RSA.encrypt(data, key);

                      result.confirm(data);
                    } catch(Exception e) {
                      result.confirm("");
                    }
                  } else {
                    result.confirm("");
                  }
                } else if (route.equalsIgnoreCase("decrypt")) {
                  String data = jsonObject.getString("data");
                  String key = jsonObject.getString("key");

                  if (null != data && null != key) {
                    try {
                      data = RSA.decrypt(data, key);

                      result.confirm(data);
                    } catch(Exception e) {
                      result.confirm("");
                    }
                  } else {
                    result.confirm("");
                  }
                } else if (route.equalsIgnoreCase("delegateLogin")) {
                  // Only runs when the current page's host contains ".qq.com"; the wxAppid extra
                  // overrides the one the page supplies, and the auth request's state carries that
                  // appid.
                  Uri uri = Uri.parse(webView.getUrl());

                  if (-1 != uri.getHost().indexOf(".qq.com")) {
                    String wxAppid = jsonObject.getString("wxAppid");

                    if (null != X5WebViewActivity.this.wxAppid && X5WebViewActivity.this.wxAppid.trim().length() != 0) {
                      wxAppid = X5WebViewActivity.this.wxAppid;
                    }

                    if (null != wxAppid && wxAppid.trim().length() != 0) {
                      SendAuth.Req req = new SendAuth.Req();

                      req.scope = "snsapi_userinfo,snsapi_delegate";
                      req.state = wxAppid;

                      IWXAPI api = WXAPIFactory.createWXAPI(X5WebViewActivity.this, wxAppid, false);
                      api.registerApp(wxAppid);
                      api.sendReq(req);
                    }
                  }

                  result.confirm("");
                } else if (route.equalsIgnoreCase("sendToGame")) {
                  // Starts the activity named by the className extra with the page's data as the
                  // routeInfo extra; blank data or a missing class name does nothing beyond
                  // confirming.
                  if (activityClassName != null) {
                    String data = jsonObject.getString("data");

                    if (data != null && data.trim().length() != 0) {
                      Intent intent = new Intent(X5WebViewActivity.this, Class.forName(activityClassName));

                      intent.putExtra("routeInfo", data);
                      startActivity(intent);
                    }
                  }

                  result.confirm("");
                } else if (route.equalsIgnoreCase("enterPictureInPictureMode")) {
                  // Picture-in-picture exists only from API 24; on older versions the route just
                  // confirms.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    enterPictureInPictureMode();
                  }

                  result.confirm("");
                } else {
                  result.confirm("");
                }

                return true;
              }
            } catch (Exception e) {
              // A known route that failed is answered with an empty string; when no route was set,
              // the code falls through to the ordinary prompt dialog.
              if (null != route) {
                result.confirm("");
                return true;
              }
            }

            // Ordinary prompt(): an edit box pre-filled with the default value; OK returns its
            // text and the neutral button cancels.
            final EditText et = new EditText(view.getContext());

            et.setSingleLine();
            et.setText(defaultValue);

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

            builder.setTitle("\u63d0\u793a").setMessage(message).setView(et)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  result.confirm(et.getText().toString());
                }
              })
              .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  result.cancel();
                }
              })
              .setCancelable(false).create().show();

            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                  return true;
                }
              });

            return true;
          }

          // Opens a system chooser for any openable file type; the result comes back through the
          // activity's onActivityResult with the given request code.
          private void startActivityForResult(int requestCode) {
            try {
              Intent i = new Intent(Intent.ACTION_GET_CONTENT);
              i.addCategory(Intent.CATEGORY_OPENABLE);
              i.setType("*/*");
              X5WebViewActivity.this.startActivityForResult(Intent.createChooser(i, "choose files"), requestCode);
            } catch (Exception e) {
              Logger.e("--Exception--", e.getMessage());
            }
          }

          @Override
          public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // Stores the older single-Uri callback that onActivityResult answers for
            // FILE_CHOOSER_ANDROID4.
            uploadFile = valueCallback;
            startActivityForResult(FILE_CHOOSER_ANDROID4);
          }

          // For Android 5.0+
          public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means this activity takes on calling the callback, which
            // onActivityResult does for FILE_CHOOSER_ANDROID5.
            filePathCallback = callback;
            startActivityForResult(FILE_CHOOSER_ANDROID5);

            return true;
          }
        });

      this.webView.setWebViewClient(new WebViewClient(){
          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.e("--Exception--", description + ", errorCode:(" + errorCode + ") -- from url " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigation to file: URLs is swallowed, matching onCreate's refusal of a file: home
            // page.
            if (url.trim().toLowerCase().startsWith("file:")) {
              return true;
            }

            // weixin: and mqqapi: links are parsed as intents and handed to other apps; clearing
            // the component and selector leaves the target app to intent resolution. A parse or
            // launch failure is only logged, and the URL is still consumed.
            if (url.startsWith("weixin:") || url.startsWith("mqqapi:")) {
              try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                  intent.setSelector(null);
                }

                X5WebViewActivity.this.startActivity(intent);
              } catch (Exception e) {
                Logger.e("--Exception--", e.getMessage());
              }

              return true;
            }

            // Returning false lets the view load every other URL itself.
            return false;
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (null != dialog) {
              dialog.dismiss();
              dialog = null;
            }

            try {
              // Copies the page body's computed background color onto the view, which starts
              // transparent, so the view matches the page. The callback string carries JSON
              // quotes, but only the text between the parentheses is parsed.
              view.evaluateJavascript("window.getComputedStyle(document.body).getPropertyValue('background-color')", new ValueCallback<String>() {
                  @Override
                  public void onReceiveValue(String value) {
                    try {
                      if (null != value) {
                        int startPos = value.indexOf("(");
                        int endPos = value.indexOf(")");

                        if (-1 != startPos && -1 != endPos) {
                          String args = value.substring(startPos + 1, endPos);

                          if (args.length() != 0) {
                            String[] rgb = args.split(",");

                            // "rgb(12, 34, 56)" gives three parts and an opaque color; an rgba
                            // value such as "0.5" alpha gives (int)(0.5 * 255 + 0.5) = 128.
                            if (3 == rgb.length) {
                              webView.setBackgroundColor(Color.argb(255, Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim())));
                            } else if (4 == rgb.length) {
                              float alpha = Float.parseFloat(rgb[3].trim());

                              // A fully transparent body, such as "rgba(0, 0, 0, 0)", falls back
                              // to opaque white, as do every unexpected format and every parse
                              // error below.
                              if (alpha < 0.000001f) {
                                webView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                              } else {
                                webView.setBackgroundColor(Color.argb((int)(alpha * 255 + 0.5f), Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim())));
                              }
                            } else {
                              webView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                            }
                          } else {
                            webView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                          }
                        } else {
                          webView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                        }
                      } else {
                        webView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                      }
                    } catch(Exception e) {
                      webView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    }
                  }
                });
            } catch (Exception e) {
              webView.setBackgroundColor(Color.argb(255, 255, 255, 255));
            }
          }

          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Only the first page start after creation or after hideUi schedules the button; later
            // starts return at once while needShow is true.
            if (true == needShow) {
              return;
            }

            needShow = true;

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                  showUi();
                }

              }, 5000);
          }

          // Records the charset of the first <meta charset="..."> tag, upper-cased, so "gbk"
          // becomes "GBK"; the http-equiv form is not matched, and a page without the tag leaves
          // the previous value in place.
          private void dealHtmlMetaCharset(String html) {
            try {
              Matcher matcher = Pattern.compile("<\\s*meta\\s+charset\\s*=\\s*['\"]([A-Za-z0-9-_]+)['\"]\\s*>", Pattern.CASE_INSENSITIVE).matcher(html);

              if (matcher.find()) {
                htmlMetaCharset = matcher.group(1).toUpperCase();
              }
            } catch (Exception e) {
              Logger.e("--Exception--", e.getMessage());
            }
          }

          // Resolves server-side include directives against the zip archive, up to 10 levels deep
          private String getHtml(ZipFile zipFile, String html, String charset, int count) {
            // Each pass replaces the directives found in the current text and recurses to handle
            // directives the inserted files bring in; after ten nested levels the text is returned
            // as it stands.
            if (count > 10) {
              return html;
            }

            try {
              Matcher matcher = Pattern.compile("<!--\\s*#include\\s+virtual\\s*=\\s*['\"]([A-Za-z0-9-_\\.\\/]+)['\"]\\s*-->", Pattern.CASE_INSENSITIVE).matcher(html);
              Boolean flag = false;

              while (matcher.find()) {
                flag = true;

                // The virtual path's first character is dropped to form the entry name, so
                // "/inc/head.html" looks up "inc/head.html"; a missing entry throws and the partly
                // expanded text is returned.
                ZipEntry zipEntry = zipFile.getEntry(matcher.group(1).substring(1));

                // Reading with a control-character delimiter returns the entry's whole text in one
                // token; replace() swaps every copy of that directive at once.
                html = html.replace(matcher.group(0), (new Scanner(zipFile.getInputStream(zipEntry), charset)).useDelimiter("\001").next());
              }

              if (!flag) {
                return html;
              } else {
                return getHtml(zipFile, html, charset, count + 1);
              }
            } catch (Exception e) {
              Logger.e("--Exception--", e.getMessage());

              return html;
            }
          }

          // Returns a response built from mock data or the zip archive, or null to let later steps
          // or the view's own loading handle the URL. Mock prefixes are tried first, and the first
          // key in iteration order that prefixes the URL wins.
          private WebResourceResponse getLocalResource(String url) {
            try {
              if (mockData != null) {
                Iterator<String> iterator = mockData.keys();

                while (iterator.hasNext()) {
                  String key = iterator.next();

                  if (url.startsWith(key)) {
                    String data = mockData.getString(key);

                    Map<String, String> headers = new HashMap<String, String>() {
                      {
                        put("Access-Control-Allow-Origin", "*");
                        put("Access-Control-Allow-Credentials", "true");
                        put("Development-Department", "TIEM");
                      }
                    };

                    return new WebResourceResponse("text/html", htmlMetaCharset, 200, "OK", headers, new ByteArrayInputStream(data.getBytes()));
                  }
                }
              }
            } catch (Exception e) {
              Logger.e("--Exception--", e.getMessage());

              return null;
            }

            if (useZipFile) {
              try {
                Uri uri = Uri.parse(url);

                // Only the home page host is served from the archive; other hosts go to the
                // network.
                if (!homePageHost.equalsIgnoreCase(uri.getHost())) {
                  return null;
                }

                final Map<String, String> headers = new HashMap<String, String>() {
                  {
                    put("Development-Department", "TIEM");
                  }
                };

                // The archive is opened from its fixed path on each request; if no download has
                // ever completed, opening throws and the empty catch returns null.
                String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + ingameZipFile;
                ZipFile zipFile = new ZipFile(path);
                String filename = uri.getPath().substring(1);
                ZipEntry zipEntry = zipFile.getEntry(filename);

                filename = filename.toLowerCase();

                int pos = filename.lastIndexOf(".");

                // A name without a dot is served as HTML; a missing entry makes getInputStream
                // throw, which ends in null and a network load.
                if (-1 == pos) {
                  return new WebResourceResponse("text/html", htmlMetaCharset, 200, "OK", headers, zipFile.getInputStream(zipEntry));
                }

                String extname = filename.substring(pos).toLowerCase();

                // Server-side-include pages are decoded with their own meta charset, have include
                // directives expanded from the archive, get the script tag, and are re-encoded in
                // that charset.
                if(extname.equalsIgnoreCase(".shtml") || extname.equalsIgnoreCase(".shtm") || extname.equalsIgnoreCase(".stm")) {
                  String html = getStringFromInputStream(zipFile.getInputStream(zipEntry));

                  if (null == html) {
                    return null;
                  }

                  dealHtmlMetaCharset(html);
                  html = getHtml(zipFile, html, htmlMetaCharset, 0);

                  if (injectJsUrl != null && html != null) {
                    pos = html.lastIndexOf("</body>");

                    if (-1 != pos) {
                      html = html.substring(0, pos) + injectJsUrl + html.substring(pos);
                    }
                  }

                  return new WebResourceResponse("text/html", htmlMetaCharset, 200, "OK", headers, new ByteArrayInputStream(html.getBytes(htmlMetaCharset)));
                }

                // Only extensions in contentTypeMap are served from the archive; anything else
                // returns null and loads from the network.
                String contentType = contentTypeMap.get(extname);

                if (null != contentType) {
                  if (extname.equalsIgnoreCase(".html") || extname.equalsIgnoreCase(".htm")) {
                    String html = getStringFromInputStream(zipFile.getInputStream(zipEntry));

                    if (null == html) {
                      return null;
                    }

                    // Plain HTML gets the script tag before its last </body> but no include
                    // expansion; a page with no </body> is served unchanged.
                    if (injectJsUrl != null) {
                      pos = html.lastIndexOf("</body>");

                      if (-1 != pos) {
                        html = html.substring(0, pos) + injectJsUrl + html.substring(pos);
                      }
                    }

                    dealHtmlMetaCharset(html);

                    return new WebResourceResponse("text/html", htmlMetaCharset, 200, "OK", headers, new ByteArrayInputStream(html.getBytes(htmlMetaCharset)));
                  }

                  // Other listed types are streamed straight from the entry, labelled with the
                  // last HTML charset seen.
                  return new WebResourceResponse(contentType, htmlMetaCharset, 200, "OK", headers, zipFile.getInputStream(zipEntry));
                }
              } catch (Exception e) {

              }
            }

            return null;
          }

          // Decodes the bytes first with the platform default charset to find a meta charset, then
          // decodes again with that charset when it is not UTF-8. It updates htmlMetaCharset as a
          // side effect, closes the input stream, and returns null on any failure.
          private String getStringFromInputStream(InputStream is){
            try {
              ByteArrayOutputStream os = new ByteArrayOutputStream();
              byte[] buffer = new byte[1024];

              int length;

              while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
              }

              is.close();

              String html = os.toString();

              dealHtmlMetaCharset(html);

              if (!htmlMetaCharset.equalsIgnoreCase("UTF-8")) {
                html = os.toString(htmlMetaCharset);
              }

              os.close();

              return html;
            } catch (Exception e) {

            }

            return null;
          }

          // Fetches the URL again from this process so the given headers can be attached to the
          // response. The injected script URL is decoded with injectJsCharset; anything else uses
          // htmlMetaCharset. The MIME type comes from the extension, ".js" giving
          // application/x-javascript, with text/html as the fallback.
          private WebResourceResponse addResponseHeaders(String url, Map<String, String> headers) {
            try {
              HttpURLConnection connection = (HttpURLConnection)(new URL(url).openConnection());
              connection.setConnectTimeout(10000);
              connection.setReadTimeout(40000);

              String charset = htmlMetaCharset;

              if (null != originalInjectJsUrl && url.trim().equalsIgnoreCase(originalInjectJsUrl.trim())) {
                if (null != injectJsCharset) {
                  charset = injectJsCharset;
                }
              }

              // An empty body makes next() throw; the failure is logged and null lets the view
              // load the URL itself.
              String content = new Scanner(connection.getInputStream(), charset).useDelimiter("\001").next();

              connection.disconnect();

              if (null != content) {
                Uri uri = Uri.parse(url);
                String path = uri.getPath();
                int pos = path.lastIndexOf(".");

                if (-1 != pos) {
                  String extname = path.substring(pos).toLowerCase();
                  String contentType = contentTypeMap.get(extname);

                  if (null != contentType) {
                    return new WebResourceResponse(contentType, charset, 200, "OK", headers, new ByteArrayInputStream(content.getBytes(charset)));
                  }
                }

                return new WebResourceResponse("text/html", charset, 200, "OK", headers, new ByteArrayInputStream(content.getBytes(charset)));
              }
            } catch (Exception e) {
              Logger.e("--Exception--", e.getMessage());
            }

            return null;
          }

          // Fetches the HTML page and inserts the script tag before its last </body>. A page with
          // no </body> or a failed fetch returns null, leaving the view to load the original URL.
          private WebResourceResponse injectJs(String url) {
            try {
              HttpURLConnection connection = (HttpURLConnection)(new URL(url).openConnection());
              connection.setConnectTimeout(10000);
              connection.setReadTimeout(40000);

              String html = getStringFromInputStream(connection.getInputStream());

              connection.disconnect();

              if (null != html) {
                int pos = html.lastIndexOf("</body>");

                if (-1 != pos) {
                  html = html.substring(0, pos) + injectJsUrl + html.substring(pos);

                  dealHtmlMetaCharset(html);

                  return new WebResourceResponse("text/html", htmlMetaCharset, new ByteArrayInputStream(html.getBytes(htmlMetaCharset)));
                }
              }
            } catch (Exception e) {
              Logger.e("--Exception--", e.getMessage());
            }

            return null;
          }

          @Override
          public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Order of handling: mock data or zip archive first, then IP pinning, then script
            // injection for HTML-like paths, then CORS headers for cross-host scripts, then
            // re-fetching pinned hosts. Each step applies only when the earlier ones produced no
            // response.
            WebResourceResponse response = getLocalResource(url);

            if (null == response) {
              try {
                Uri uri = Uri.parse(url);
                String ip = null;

                if (hostConfig != null) {
                  ip = hostConfig.get(uri.getHost());

                  if (ip != null) {
                    // Writing the cache before any re-fetch makes both this process's
                    // HttpURLConnection and later lookups resolve the host to the configured IP.
                    X5WebViewActivity.writeSystemDnsCache(uri.getHost(), ip);
                  }
                }

                // A URL without a path makes toLowerCase throw; the empty catch then returns null
                // and the view loads normally.
                String path = uri.getPath().toLowerCase();

                if (injectJsUrl != null && (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".shtml") || path.endsWith(".shtm") || path.endsWith(".stm"))) {
                  response = injectJs(url);
                } else if (setAccessControl && !uri.getHost().equalsIgnoreCase(homePageHost) && path.endsWith(".js")) {
                  Map<String, String> headers = new HashMap<String, String>() {
                    {
                      put("Access-Control-Allow-Origin", "*");
                      put("Development-Department", "TIEM");
                    }
                  };

                  response = addResponseHeaders(url, headers);
                } else if (null != ip) {
                  String path2 = uri.getPath();
                  int pos = path2.lastIndexOf(".");

                  if (-1 != pos && null != contentTypeMap.get(path2.substring(pos).toLowerCase())) {
                    Map<String, String> headers = new HashMap<String, String>() {
                      {
                        put("Access-Control-Allow-Origin", "*");
                        put("Development-Department", "TIEM");
                      }
                    };

                    response = addResponseHeaders(url, headers);
                  }
                }
              } catch (Exception e) {

              }
            }

            return response;
          }

          @TargetApi(Build.VERSION_CODES.LOLLIPOP)
          @Override
          public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Same pipeline as the string overload, used from API 21 with the request object
            // available.
            String url = request.getUrl().toString();
            WebResourceResponse response = getLocalResource(url);

            if (null == response) {
              try {
                Uri uri = Uri.parse(url);
                String ip = null;

                if (hostConfig != null) {
                  ip = hostConfig.get(uri.getHost());

                  if (ip != null) {
                    X5WebViewActivity.writeSystemDnsCache(uri.getHost(), ip);
                  }
                }

                String path = uri.getPath().toLowerCase();

                if (injectJsUrl != null && (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".shtml") || path.endsWith(".shtm") || path.endsWith(".stm"))) {
                  response = injectJs(url);
                } else if (setAccessControl && !uri.getHost().equalsIgnoreCase(homePageHost) && path.endsWith(".js")) {
                  Map<String, String> headers = new HashMap<String, String>() {
                    {
                      put("Access-Control-Allow-Origin", "*");
                      put("Development-Department", "TIEM");
                    }
                  };

                  response = addResponseHeaders(url, headers);
                } else if (null != ip && "GET".equalsIgnoreCase(request.getMethod())) {
                  String path2 = uri.getPath();
                  int pos = path2.lastIndexOf(".");

                  if (-1 != pos && null != contentTypeMap.get(path2.substring(pos).toLowerCase())) {
                    Map<String, String> headers = new HashMap<String, String>() {
                      {
                        put("Access-Control-Allow-Origin", "*");
                        put("Development-Department", "TIEM");
                      }
                    };

                    response = addResponseHeaders(url, headers);
                  }
                }
              } catch (Exception e) {

              }
            }

            return response;
          }
        });

      this.webView.setDownloadListener(new DownloadListener() {
          @Override
          public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
              // Downloads are handed to whatever app handles viewing the URL; nothing is saved by
              // this activity.
              Uri uri = Uri.parse(url);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);

              X5WebViewActivity.this.startActivity(intent);
            } catch (Exception e) {
              Logger.e("--Exception--", e.getMessage());
            }
          }
        });

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        // Detaches these three named JavaScript interfaces so page script cannot reach them.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
      }

      WebSettings settings = this.webView.getSettings();
      ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = conn.getActiveNetworkInfo();

      // With no active network, pages come from the cache when possible; otherwise normal cache
      // rules apply.
      if(networkInfo == null){
        Logger.e("--Exception--", "没有网络，从缓存里取数据");
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      }else{
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
      }

      // Appends a marker to the default user agent so servers can recognise this browser.
      settings.setUserAgentString(settings.getUserAgentString() + " Android TIEM Ingame Browser/0.7");
      settings.setJavaScriptEnabled(true);
      settings.setAllowFileAccess(true);
      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
      settings.setSupportZoom(true);
      settings.setBuiltInZoomControls(true);
      settings.setUseWideViewPort(true);
      settings.setSupportMultipleWindows(false);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        settings.setDisplayZoomControls(false);
      }

      settings.setLoadWithOverviewMode(true);
      settings.setAppCacheEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setGeolocationEnabled(true);
      settings.setAppCacheMaxSize(Long.MAX_VALUE);
      settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
      settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
      settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
      settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
      settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
      settings.setSavePassword(false);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Remote debugging of page content is turned on only when the app itself is built
        // debuggable.
        WebView.setWebContentsDebuggingEnabled(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      }

      // Cookies are synced before the first load so the home page request carries the stored
      // cookies.
      CookieSyncManager.createInstance(this);
      CookieSyncManager.getInstance().sync();
      this.webView.loadUrl(this.homePage);
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());

      finish();
    }
  }

  /**
   * Queues a download of the archive over Wi-Fi only, into a temporary file in the app's external
   * downloads directory. On a successful completion with the matching download id, the receiver
   * deletes the old archive and renames the temporary file into place. If the activity is
   * destroyed first, onDestroy unregisters the receiver and the rename does not happen.
   */
  private void downloadZipFile(String zipFilePath) {
    try {
      final DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(zipFilePath));

      request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
      request.setDestinationInExternalFilesDir(X5WebViewActivity.this, Environment.DIRECTORY_DOWNLOADS, "ingame_tmp.zip");

      final long ref = downloadManager.enqueue(request);

      registerReceiver(downloadReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // The broadcast covers every finished download in the system, so only the id returned
            // by enqueue is handled.
            if (referenceId == ref) {
              DownloadManager.Query query = new DownloadManager.Query();

              query.setFilterById(ref);

              Cursor cursor = downloadManager.query(query);

              if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                if(DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)){
                  // replace the previous archive with the downloaded one
                  String dest = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + ingameZipFile;
                  File file = new File(dest);

                  if (file.exists()) {
                    file.delete();
                  }

                  (new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ingame_tmp.zip")).renameTo(new File(dest));
                }
              }

              cursor.close();
            }
          }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }
  }

  /**
   * Points the process at an HTTP and HTTPS proxy by setting the system properties. It then finds
   * registered receivers whose class name contains ProxyChangeListener through reflection on the
   * application's LoadedApk and calls their onReceive with a proxy-change intent. Below API 19 it
   * does nothing.
   */
  private void setWebViewProxy(String host, int port) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return;
    }

    try {
      System.setProperty("http.proxyHost", host);
      System.setProperty("http.proxyPort", port+"");
      System.setProperty("https.proxyHost", host);
      System.setProperty("https.proxyPort", port+"");
      Context appContext = getApplicationContext();
      Field loadedApkField = Class.forName("android.app.Application").getDeclaredField("mLoadedApk");

      loadedApkField.setAccessible(true);

      Object loadedApk = loadedApkField.get(appContext);
      Field receiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");

      receiversField.setAccessible(true);

      ArrayMap mReceivers = (ArrayMap)receiversField.get(loadedApk);

      for (Object receiverMap : mReceivers.values()) {
        for (Object rec : ((ArrayMap)receiverMap).keySet()) {
          Class clazz = rec.getClass();

          if (clazz.getName().contains("ProxyChangeListener")) {
            Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
            Intent intent = new Intent(android.net.Proxy.PROXY_CHANGE_ACTION);

            onReceiveMethod.invoke(rec, appContext, intent);
          }
        }
      }
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }
  }

  /**
   * Fires a DOM event on the page's document carrying flag and response as properties.
   * JSONObject.quote escapes each value into a JavaScript string literal, so quotes or newlines in
   * response cannot break the script.
   */
  private void dispatchEvent(String eventName, String flag, String response) {
    try {
      String script = "(function() { var event = document.createEvent('Event'); ";

      script += "event.flag = " + JSONObject.quote(flag) + "; ";
      script += "event.response = " + JSONObject.quote(response) + "; ";
      script += "event.initEvent(" + JSONObject.quote(eventName) + "); ";
      script += "document.dispatchEvent(event); ";
      script += "})();";

      webView.loadUrl("javascript:" + script);
    } catch(Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }
  }

  /**
   * Scene 1 shares to QZone and 2 to a QQ session through WGPlatform; any other value is ignored.
   * The last argument is the image URL's length.
   */
  public void sendToQQ(int platformType, String title, String desc, String url, String imgUrl) {
    if (1 == platformType || 2 == platformType) {
      try {
        WGPlatform.WGSendToQQ(1 == platformType ? eQQScene.QQScene_QZone : eQQScene.QQScene_Session, title, desc, url, imgUrl, imgUrl.length());
      } catch (Exception e) {
        Logger.e("--Exception--", e.getMessage());
      }
    }
  }

  /**
   * Runs on a new thread because the thumbnail is downloaded first. Scene 1 goes to the timeline
   * and 2 to a session; a blank URL or a failed download sends the link with no image data.
   */
  public void sendToWeixinWithUrl(final int platformType, final String title, final String desc, final String url, final String imgUrl) {
    if (1 == platformType || 2 == platformType) {
      new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              if (imgUrl == null || imgUrl.trim().equals("")) {
                WGPlatform.WGSendToWeixinWithUrl(1 == platformType ? eWechatScene.WechatScene_Timeline : eWechatScene.WechatScene_Session, title, desc, url, "MSG_friend_exceed", null, 0, "MSG_friend_exceed");
              } else {
                try {
                  HttpURLConnection connection = (HttpURLConnection)(new URL(imgUrl).openConnection());
                  connection.setConnectTimeout(10000);
                  connection.setReadTimeout(40000);

                  InputStream inputStream = connection.getInputStream();
                  Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                  inputStream.close();
                  connection.disconnect();

                  byte[] data = CommonUtil.bitmap2Bytes(bitmap);

                  bitmap.recycle();
                  WGPlatform.WGSendToWeixinWithUrl(1 == platformType ? eWechatScene.WechatScene_Timeline : eWechatScene.WechatScene_Session, title, desc, url, "MSG_friend_exceed", data, data.length, "MSG_friend_exceed");
                } catch (Exception e) {
                  WGPlatform.WGSendToWeixinWithUrl(1 == platformType ? eWechatScene.WechatScene_Timeline : eWechatScene.WechatScene_Session, title, desc, url, "MSG_friend_exceed", null, 0, "MSG_friend_exceed");
                }
              }
            } catch (Exception e) {
              Logger.e("--Exception--", e.getMessage());
            }
          }
        }).start();
    }
  }

  /**
   * Shares through the Tencent API with the given appid. Scene 1 goes to QZone and 2 to QQ, and a
   * blank image URL sends an empty image list. A null imgUrl throws, and the failure is only
   * logged.
   */
  public void sendToQQ(final String qqAppid, final int platformType, String title, String desc, String url, String imgUrl) {
    if (1 == platformType || 2 == platformType) {
      try {
        Bundle params = new Bundle();

        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);

        if (!imgUrl.trim().equalsIgnoreCase("")) {
          params.putStringArrayList("imageUrl", new ArrayList<String> () { {add(imgUrl);} });
        } else {
          params.putStringArrayList("imageUrl", new ArrayList<String> ());
        }

        Tencent api = Tencent.createInstance(qqAppid, this);

        if (1 == platformType) {
          api.shareToQzone(this, params, null);
        } else {
          api.shareToQQ(this, params, null);
        }
      } catch (Exception e) {
        Logger.e("--Exception--", e.getMessage());
      }
    }
  }

  /**
   * Builds a webpage message on a new thread and sends it through IWXAPI registered with the given
   * appid. Scene 1 targets the timeline, and any other accepted value, meaning 2, a session.
   */
  public void sendToWeixinWithUrl(final String wxAppid, final int platformType, final String title, final String desc, final String url, final String imgUrl) {
    if (1 == platformType || 2 == platformType) {
      new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              WXWebpageObject object = new WXWebpageObject();

              object.webpageUrl = url;

              WXMediaMessage media_message = new WXMediaMessage(object);

              media_message.mediaObject= object;
              media_message.title = title;
              media_message.description = desc;
              media_message.thumbData = null;

              // Only http or https image URLs are fetched, with 2-second timeouts; any failure
              // leaves thumbData null and the message is still sent.
              if (imgUrl != null && imgUrl.toLowerCase().trim().startsWith("http")) {
                try {
                  HttpURLConnection connection = (HttpURLConnection)(new URL(imgUrl).openConnection());
                  connection.setConnectTimeout(2000);
                  connection.setReadTimeout(2000);

                  InputStream inputStream = connection.getInputStream();
                  Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                  inputStream.close();
                  connection.disconnect();

                  ByteArrayOutputStream stream = new ByteArrayOutputStream();

                  bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                  media_message.thumbData = stream.toByteArray();

                  stream.close();
                  bitmap.recycle();
                } catch (Exception e) {

                }
              }

              SendMessageToWX.Req req = new SendMessageToWX.Req();

              // The current time in milliseconds serves as the request's transaction id.
              req.transaction = String.valueOf(System.currentTimeMillis());
              req.message = media_message;
              req.scene = 1 != platformType ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

              IWXAPI api = WXAPIFactory.createWXAPI(X5WebViewActivity.this, wxAppid, false);
              api.registerApp(wxAppid);
              api.sendReq(req);
            } catch (Exception e) {

            }
          }
        }).start();
    }
  }

  public boolean isPlatformInstalled(int platformType) {
    try {
      if (1 == platformType) {
        return isWXInstalled;
      } else if (2 == platformType) {
        // getPackageInfo throws when the package is absent; the exception is caught and false is
        // returned.
        PackageInfo packageInfo = getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);

        return packageInfo != null;
      }
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }

    return false;
  }

  public void closeWebview() {
    finish();
  }

  /**
   * Classifies the active connection as WIFI or a mobile generation; no connection and unknown
   * types return separate fixed strings. Every mobile subtype not matched above, including LTE
   * while roaming, is reported as "2G".
   */
  public String getNetworkType() {
    try {
      ConnectivityManager connectionManager = (ConnectivityManager)X5WebViewActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

      if (networkInfo == null) {
        return "\u6ca1\u6709\u7f51\u7edc";
      }

      if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        return "WIFI";
      }

      if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        int networkType = networkInfo.getSubtype();
        TelephonyManager telephonyManager = (TelephonyManager)X5WebViewActivity.this.getSystemService(Context.TELEPHONY_SERVICE);

        if (networkType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
          return "4G";
        }

        if (networkType == TelephonyManager.NETWORK_TYPE_UMTS || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
            || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
          return "3G";
        }

        if (networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_EDGE
            || (networkType == TelephonyManager.NETWORK_TYPE_CDMA && !telephonyManager.isNetworkRoaming())) {
          return "2G";
        }

        return "2G";
      }
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }

    return "\u672a\u77e5\u7f51\u7edc";
  }

  /**
   * Indexes into the output array, which readProcFile fills only for fields flagged PROC_OUT_LONG.
   * In PROCESS_STATS_FORMAT those are fields 9, 11, 13 and 14 counting from 0, so index 2 holds
   * field 13, user time, and index 3 holds field 14, system time.
   */
  static final int PROCESS_STAT_UTIME = 2;
  static final int PROCESS_STAT_STIME = 3;

  /**
   * Format flags passed to android.os.Process.readProcFile to tell it how to split each field of
   * the file it reads.
   */
  public static final int PROC_SPACE_TERM = 1<<5;
  public static final int PROC_PARENS = 1<<9;
  public static final int PROC_OUT_LONG = 1<<13;
  public static final int PROC_COMBINE = 1<<8;
  public static final int PROC_OUT_FLOAT = 1<<14;

  /**
   * Fifteen field descriptors for /proc/<pid>/stat: every field ends at a space, the second is
   * parenthesised, and four fields are written out as longs.
   */
  private static final int[] PROCESS_STATS_FORMAT = new int[]{
    PROC_SPACE_TERM, PROC_SPACE_TERM|PROC_PARENS, PROC_SPACE_TERM
    , PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM
    , PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM|PROC_OUT_LONG, PROC_SPACE_TERM
    , PROC_SPACE_TERM|PROC_OUT_LONG, PROC_SPACE_TERM, PROC_SPACE_TERM|PROC_OUT_LONG
    , PROC_SPACE_TERM|PROC_OUT_LONG
  };

  /**
   * Calls Process.readProcFile by reflection on this process's stat file and returns user plus
   * system time in clock ticks; any failure gives 0.
   */
  private static long getCpuTimeForPid(int pid) {
    String statFile = "/proc/" + pid + "/stat";
    long[] statsData = new long[4];

    try {
      Class<?> clazz = Class.forName("android.os.Process");
      Object instance = clazz.newInstance();
      Method method = clazz.getMethod("readProcFile", new Class[]{String.class, int[].class, String[].class, long[].class, float[].class});

      boolean isSuccess = (Boolean)method.invoke(instance, statFile, PROCESS_STATS_FORMAT, null, statsData, null);

      if (isSuccess) {
        return statsData[PROCESS_STAT_UTIME] + statsData[PROCESS_STAT_STIME];
      }
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }

    return 0;
  }

  /**
   * Eight descriptors for the first line of /proc/stat: the leading label is consumed without
   * output and the next seven fields, user through softirq, are written as longs.
   */
  private static final int[] SYSTEM_CPU_FORMAT = new int[] {
    PROC_SPACE_TERM|PROC_COMBINE, PROC_SPACE_TERM|PROC_OUT_LONG, PROC_SPACE_TERM|PROC_OUT_LONG
    , PROC_SPACE_TERM|PROC_OUT_LONG, PROC_SPACE_TERM|PROC_OUT_LONG, PROC_SPACE_TERM|PROC_OUT_LONG
    , PROC_SPACE_TERM|PROC_OUT_LONG, PROC_SPACE_TERM|PROC_OUT_LONG
  };

  /**
   * Reads the aggregate CPU line through the same reflected readProcFile call and sums the
   * counters in clock ticks; a failed read gives 0.
   */
  private static long getCpuTotalTime() {
    String statFile = "/proc/stat";
    long[] statsData = new long[7];

    try {
      Class<?> clazz = Class.forName("android.os.Process");
      Object instance = clazz.newInstance();
      Method method = clazz.getMethod("readProcFile", new Class[]{String.class, int[].class, String[].class, long[].class, float[].class});

      boolean isSuccess = (Boolean)method.invoke(instance, statFile, SYSTEM_CPU_FORMAT, null, statsData, null);

      if (isSuccess) {
        long user = statsData[0];
        long nice = statsData[1];
        long system = statsData[2];
        long idle = statsData[3];
        long irq = statsData[5];
        long softIrq = statsData[6];

        // io wait time (statsData[4]) is not part of the total
        return user + nice + system + idle + irq + softIrq;
      }
    } catch (Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }

    return 0;
  }

  /**
   * Builds a JSON string of device and process data for the bridge. memoryUpperLimit is the memory
   * class in kilobytes, so a 256 MB class gives 262144. The memory fields sum private dirty values
   * across processes named with the ":ingame_inner_webview" suffix and stay 0 when none runs. An
   * exception part-way returns the fields gathered so far.
   */
  public String getDeviceInfo() {
    JSONObject info = new JSONObject();

    try {
      info.put("osSystem", "android");
      info.put("osVersion", Build.VERSION.RELEASE);
      info.put("deviceModel", Build.MODEL);
      info.put("deviceName", Build.MODEL);
      info.put("deviceTradeMark", Build.BRAND);
      info.put("deviceManufacturer", Build.MANUFACTURER);

      ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

      info.put("memoryUpperLimit", activityManager.getMemoryClass() * 1024);

      long processCpuTime = X5WebViewActivity.getCpuTimeForPid(android.os.Process.myPid());

      info.put("processCpuTime", processCpuTime);

      long totalCpuTime = X5WebViewActivity.getCpuTotalTime();

      info.put("totalCpuTime", totalCpuTime);
      info.put("uid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

      int totalPrivateDirty = 0;
      int dalvikPrivateDirty = 0;
      int nativePrivateDirty = 0;
      int otherPrivateDirty = 0;
      Iterator<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses().iterator();

      while (true == runningAppProcessInfos.hasNext()) {
        ActivityManager.RunningAppProcessInfo processInfo = runningAppProcessInfos.next();

        if (processInfo.processName.equalsIgnoreCase(getPackageName() + ":ingame_inner_webview")) {
          Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{processInfo.pid});

          totalPrivateDirty += memoryInfo[0].getTotalPrivateDirty();
          dalvikPrivateDirty += memoryInfo[0].dalvikPrivateDirty;
          nativePrivateDirty += memoryInfo[0].nativePrivateDirty;
          otherPrivateDirty += memoryInfo[0].otherPrivateDirty;
        }
      }

      info.put("usedMemory", totalPrivateDirty);
      info.put("dalvikMemory", dalvikPrivateDirty);
      info.put("nativeMemory", nativePrivateDirty);
      info.put("otherMemory", otherPrivateDirty);
    } catch(Exception e) {
      Logger.e("--Exception--", e.getMessage());
    }

    return info.toString();
  }

  /**
   * Returns 1 at once when an argument is null; otherwise returns 0 before the background work
   * runs. That work downloads the icon and broadcasts the launcher's install-shortcut intent, with
   * a shortcut intent carrying the URL as its data.
   */
  public int addShortcut(String name, final String imgUrl, final String url) {
    if (null == name || null == imgUrl || null == url) {
      return 1;
    }

    new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            HttpURLConnection connection = (HttpURLConnection)(new URL(imgUrl).openConnection());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(40000);

            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            inputStream.close();
            connection.disconnect();

            Intent intent = new Intent();

            intent.setData(Uri.parse(url));

            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            // Asks the launcher not to add a second shortcut with the same name.
            install.putExtra("duplicate", false);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            X5WebViewActivity.this.sendBroadcast(install);
          } catch (Exception e) {
            Logger.e("--Exception--", e.getMessage());
          }
        }
      }).start();

    return 0;
  }

  public int getAccountType() {
    return this.platform;
  }

  public void hideUi() {
    // Clearing the flag both stops a pending delayed showUi and lets the next page start schedule
    // the button again.
    this.needShow = false;

    if (this.uiLayer != null) {
      this.uiLayer.setVisibility(View.INVISIBLE);
    }
  }

  public void showUi() {
    // Does nothing unless a page start has set needShow and no hideUi call has cleared it since.
    if (false == this.needShow) {
      return;
    }

    if (this.uiLayer != null) {
      this.uiLayer.setVisibility(View.VISIBLE);
    }
  }

  public boolean isAndroid() {
    return true;
  }

  public void sendRequestToHost(final String url, final String ip, final String data, final String cookies, final String referer, final String method, final String charset, final String eventName, final String flag) {
    new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            HttpURLConnection connection;

            if (!ip.trim().equalsIgnoreCase("")) {
              Uri uri = Uri.parse(url);
              String newUrl = url.replaceFirst(uri.getHost(), ip);

              connection = (HttpURLConnection)(new URL(newUrl).openConnection());
              connection.setRequestProperty("Host", uri.getHost());
            } else {
              connection = (HttpURLConnection)(new URL(url).openConnection());
            }

            connection.setRequestProperty("Referer", referer);
            connection.setRequestProperty("Cookie", cookies);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(40000);

            if (method.equalsIgnoreCase("POST")) {
              connection.setDoOutput(true);
              connection.getOutputStream().write(data.getBytes(charset));
            }

            String content = (new Scanner(connection.getInputStream(), charset)).useDelimiter("\001").next();

            connection.disconnect();
            dispatchEvent(eventName, flag, content);
          } catch (Exception e) {
            Logger.e("--Exception--", e.getMessage());
          }
        }
      }).start();
  }
}
