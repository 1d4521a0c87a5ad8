/*
 * Exercises the game's main activity under Robolectric: the startup gate on the GLES version, the
 * chain of runtime permission requests, input blocking, lifecycle forwarding to GCloud, and the
 * device, memory, asset and web queries the game calls. A GLES version is set before each test,
 * every activity is launched with the launcher intent and recorded, and each is destroyed after
 * the test. Permission answers are fed straight to onRequestPermissionsResult with request code
 * 101, after granting in the shadow app where needed, and assertions read the last requested
 * permission, dialog titles and log lines from stubbed SDKs.
 */
package com.tencent.xishanju.xj4;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.tencent.Host.app;
import static com.tencent.Host.gles;
import static com.tencent.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tencent.Host;
import com.tencent.ProcessMemoryShadow;
import com.tencent.msdk.webview.X5WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every controller built is recorded so destroyAll can end its lifecycle; a test that destroys
     * one itself clears the list first.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @Before
    public void device() {
        // Each test starts from the GLES value that lets the activity run fully; the GPU dialog
        // test lowers it before launching.
        gles(0x30000);
    }

    @After
    public void destroyAll() {
        for (ActivityController<MainActivity> c : launched) {
            c.pause().stop().destroy();
        }
    }

    private ActivityController<MainActivity> build() {
        // The launcher intent is what restart is expected to start again.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent);
        launched.add(c);
        return c;
    }

    private MainActivity launch() {
        return build().setup().get();
    }

    private static String asked(Activity a) {
        // Only the first permission of the latest request is read, since the walk asks for one at
        // a time.
        return shadowOf(a).getLastRequestedPermission().requestedPermissions[0];
    }

    private static void answer(MainActivity a, String permission, int result) {
        if (result == PERMISSION_GRANTED) {
            // Granting in the shadow app first keeps later permission checks consistent with the
            // reported result.
            shadowOf(a.getApplication()).grantPermissions(permission);
        }
        a.onRequestPermissionsResult(101, new String[] {permission}, new int[] {result});
    }

    private static String latestDialogTitle() {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOnAGles3DeviceRunsEveryPart() {
        MainActivity a = launch();
        assertFalse(a.isFinishing());
        // The startup walk begins by asking for audio recording.
        assertEquals(RECORD_AUDIO, asked(a));
        assertTrue(logged("GCloud", "initialize"));
        assertTrue(logged("GCloudVoiceEngine", "init"));
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(logged("UnityWGPlatform", "MidasOnCreate MSDKMessage"));
        assertTrue(logged("JuBoxInterfaceImpl", "onCreate"));
        // The static app context is the launched activity.
        assertSame(a, MainActivity.getAppContext());
    }

    @Test
    public void startOnAGles2DeviceShowsOnlyTheGpuDialogWhoseOkFinishes() {
        // With the lower GLES value only the notice dialog shows: no permission is asked and no
        // SDK is initialised until OK finishes the activity.
        gles(0x20000);
        MainActivity a = launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("系统通知", latestDialogTitle());
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertFalse(logged("GCloud", "initialize"));
        assertFalse(logged("JuBoxInterfaceImpl", "onCreate"));
        assertFalse(a.isFinishing());
        clickOk();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSecondGameActivityFinishesAtOnce() {
        // A second launch while one game activity exists finishes at once and leaves the first
        // running.
        MainActivity first = launch();
        MainActivity second = launch();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
    }

    @Test
    public void permissionWalkAsksEachInTurnWithNoticesAndEndsWithTheStorageDialog() {
        MainActivity a = launch();
        assertEquals(RECORD_AUDIO, asked(a));
        answer(a, RECORD_AUDIO, PERMISSION_GRANTED);
        assertEquals(READ_PHONE_STATE, asked(a));

        // A denial that may still show a rationale waits for the notice's OK.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        answer(a, READ_PHONE_STATE, PERMISSION_DENIED);
        assertEquals("您已关闭电话权限，系统将不再自动收集错误信息。", latestDialogTitle());
        // The same permission is still the latest request until the notice is confirmed.
        assertEquals(READ_PHONE_STATE, asked(a));
        clickOk();
        assertEquals(READ_EXTERNAL_STORAGE, asked(a));

        // A denial for good goes on at once; at the end the missing storage brings its dialog.
        answer(a, READ_EXTERNAL_STORAGE, PERMISSION_DENIED);
        assertEquals(WRITE_EXTERNAL_STORAGE, asked(a));
        answer(a, WRITE_EXTERNAL_STORAGE, PERMISSION_DENIED);
        assertEquals("您已关闭文件存储和访问权限，游戏可能无法正常更新。", latestDialogTitle());
    }

    @Test
    public void permissionWalkSkipsGrantedOnesAndStopsOnAnEmptyResult() {
        // Permissions already granted are skipped, so the walk starts at external storage.
        shadowOf(app()).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE);
        MainActivity a = launch();
        assertEquals(READ_EXTERNAL_STORAGE, asked(a));
        // An empty result neither advances the walk nor shows a dialog.
        a.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertEquals(READ_EXTERNAL_STORAGE, asked(a));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startUpWalkCanBeSwitchedOffBeforeTheStart() {
        ActivityController<MainActivity> c = build();
        // The switch must be set before setup, since the walk starts during creation.
        c.get().setEnableRequestPermission(false);
        assertNull(shadowOf(c.setup().get()).getLastRequestedPermission());
    }

    @Test
    public void lifecycleAndEveryActivityResultReachGCloud() {
        ActivityController<MainActivity> c = build().setup();
        // Each lifecycle step and the new intent are forwarded and logged by GCloud.
        c.pause().stop().restart().start().resume();
        c.newIntent(new Intent("again"));
        c.get().onActivityResult(7, Activity.RESULT_CANCELED, null);
        // A cancelled result for request 1 is forwarded to GCloud but not passed on as a media
        // projection grant.
        c.get().onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        launched.clear();
        c.pause().stop().destroy();
        for (String call : new String[] {"onResume", "onPause", "onRestart", "onNewIntent Intent { act=again", "onActivityResult 7 0 null", "onDestroy"}) {
            assertTrue(call, logged("GCloud", call));
        }
        assertFalse(logged("JuBoxInterfaceImpl", "setStartMediaProjectionResult"));
    }

    @Test
    public void inputIsConsumedUntilTouchIsEnabled() {
        MainActivity a = launch();
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Before touch is enabled every touch, motion and key event is consumed, and back does not
        // finish the activity.
        assertTrue(a.dispatchTouchEvent(touch));
        assertTrue(a.onTouchEvent(touch));
        assertTrue(a.onGenericMotionEvent(touch));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertTrue(a.dispatchKeyEvent(back));

        a.SetEnableTouch(true);
        // Once enabled, motion events are no longer consumed, and a full back press finishes the
        // activity.
        assertFalse(a.onGenericMotionEvent(touch));
        assertFalse(a.onTouchEvent(touch));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void enteringTheGameIsMarkedAndANewStartClearsIt() {
        // Losing window focus marks the game as entered in the static flag, which a fresh launch
        // clears.
        launch().onWindowFocusChanged(false);
        assertTrue(MainActivity.s_bEnterGame);
        MainActivity a = launch();
        assertFalse(MainActivity.s_bEnterGame);
        // OnEnterGame returns 1 and sets the flag again.
        assertEquals(1, a.OnEnterGame());
        assertTrue(MainActivity.s_bEnterGame);
    }

    @Test
    public void restartFinishesAndStartsItsOwnIntentAgain() {
        MainActivity a = launch();
        a.restart();
        // Restart posts its work, so the looper is idled before checking that the activity
        // finished and relaunched its own intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertTrue(a.getIntent().filterEquals(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    public void updateDownloadAndSettingsAreHandedToAndroid() {
        MainActivity a = launch();
        // A file path becomes a file: URI opened with the package-archive MIME type.
        a.DoUpdate("/sdcard/xj4.apk");
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file:///sdcard/xj4.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        a.StartDownFile("http://dl.example.com/xj4.apk");
        assertEquals(Uri.parse("http://dl.example.com/xj4.apk"), shadowOf(a).getNextStartedActivity().getData());

        // The static settings helper starts its intent through the current activity.
        MainActivity.GoToAppDetailsSettingPage();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.tencent.xishanju.xj4"), settings.getData());
    }

    @Test
    public void deviceIdentity() {
        shadowOf(app()).grantPermissions(READ_PHONE_STATE);
        MainActivity a = launch();
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // With only a MAC address the equipment id is the MAC alone and the ICCID is empty.
        assertEquals("aa:bb:cc:dd:ee:ff", a.GetEquipId());
        assertEquals("", a.GetICCID());
        tm.setDeviceId("860000000000001");
        tm.setSimSerialNumber("89860000000000000001");
        // Once a device id is present the id becomes device id, underscore, MAC.
        assertEquals("860000000000001_aa:bb:cc:dd:ee:ff", a.GetEquipId());
        assertEquals("aa:bb:cc:dd:ee:ff", a.GetLocalMacAddress());
        assertEquals("89860000000000000001", a.GetICCID());
        assertEquals(Build.MODEL, a.GetPhoneModel());
        assertEquals("860000000000001", a.getImei());
    }

    @Test
    public void carrierComesFromTheImsiPrefix() {
        shadowOf(app()).grantPermissions(READ_PHONE_STATE);
        MainActivity a = launch();
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
        // The carrier follows the IMSI prefix: 46000, 46002 and 46007 give 1; 46001 and 46006 give
        // 2; 46003 and 46005 give 3; null and a non-matching prefix give 0.
        String[] imsi = {null, "460001", "460021", "460071", "460011", "460061", "460031", "460051", "310001"};
        int[] oper = {0, 1, 1, 1, 2, 2, 3, 3, 0};
        for (int i = 0; i < imsi.length; i++) {
            tm.setSubscriberId(imsi[i]);
            assertEquals(imsi[i], oper[i], a.GetTelecomOper());
        }
    }

    @Test
    public void networkTypeFromTheActiveNetwork() {
        MainActivity a = launch();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(MainActivity.NETWORKTYPE_INVALID, a.GetNetWorkType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(MainActivity.NETWORKTYPE_WIFI, a.GetNetWorkType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // The type comes from the telephony network type, and the test expects LTE to be reported
        // as NETWORKTYPE_3G.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(MainActivity.NETWORKTYPE_3G, a.GetNetWorkType());
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(MainActivity.NETWORKTYPE_2G, a.GetNetWorkType());
    }

    public static NetworkInfo network(int type, int subtype) {
        // A connected network of the given type and subtype; the browser test reuses it.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void batteryLevelFromTheStickyBroadcast() {
        MainActivity a = launch();
        a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        // Level over scale times 100: 45 of 100 gives 45; without those extras the level is 100.
        assertEquals(45.0f, a.GetBatteryLevel(), 0.001f);
        a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals(100.0f, a.GetBatteryLevel(), 0.001f);
    }

    @Test
    public void memoryFigures() {
        MainActivity a = launch();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 4L << 30;
        mi.availMem = 2147483648L;
        mi.threshold = 100L << 20;
        mi.lowMemory = true;
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // Figures are in KB: 4 GiB total gives 4194304, 2 GiB free gives 2097152 and a 100 MiB
        // threshold gives 102400.
        assertEquals(4194304, a.GetTotalMem());
        assertEquals(2097152, a.GetFreeMemSize());
        assertEquals(102400, a.GetLowMemSize());
        assertTrue(a.IsLowMemory());
        ProcessMemoryShadow.memory = new Debug.MemoryInfo();
        ProcessMemoryShadow.memory.dalvikPrivateDirty = 51200;
        // Used memory is in MB: 51200 KB of dalvik private dirty gives 50.
        assertEquals(50, a.GetUsedMemSize());
    }

    @Test
    public void cpuCoresAndFrequencyFromTheSystem() {
        MainActivity a = launch();
        // The core count must match the cpuN entries on the machine running the test; the
        // frequency is -1 or a positive value.
        String[] cpus = new File("/sys/devices/system/cpu/").list((dir, name) -> name.matches("cpu[0-9]+"));
        assertEquals(cpus.length, a.getNumberOfCPUCores());
        int freq = a.getCPUMaxFreqKHz();
        assertTrue(String.valueOf(freq), freq == -1 || freq > 0);
    }

    @Test
    public void versionCodeIsTheManifests() {
        // The manifest version code, which also appears in the OBB file name.
        assertEquals(300004, launch().GetApkVersionCode());
    }

    @Test
    public void assetsInTheApk() throws Exception {
        MainActivity a = launch();
        File copy = new File(a.getCacheDir(), "copy.txt");
        // CopyFile returns 0 on success and 1 when the asset is missing.
        assertEquals(0, a.CopyFile("small.txt", copy.getPath(), false));
        assertEquals("hello asset\n", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertEquals(1, a.CopyFile("missing.txt", copy.getPath(), false));
        assertEquals(9000, a.GetFileSize("big.bin"));
        assertEquals(0, a.GetFileSize("missing.txt"));
        // big.bin gives 0xA7 while small.txt gives -1.
        assertEquals(0xA7, a.GetFileSignature("big.bin"));
        assertEquals(-1, a.GetFileSignature("small.txt"));
        assertEquals("hello asset\n", a.GetAssetsFileContent("small.txt"));
        assertTrue(a.IsAssetExists("small.txt", false));
        assertFalse(a.IsAssetExists("missing.txt", false));
        // The answer is remembered per name, whichever source is asked later.
        assertTrue(a.IsAssetExists("small.txt", true));
    }

    @Test
    public void assetsInTheObb() throws Exception {
        // Adding an external dir gives the activity an OBB directory to look in.
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity a = launch();
        // The OBB is named after the version code and package, and its entries sit under assets/,
        // so level1.bundle is found as assets/level1.bundle.
        File obb = new File(a.getObbDir(), "main.300004.com.tencent.xishanju.xj4.obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/level1.bundle"));
            zip.write("obb data".getBytes("UTF-8"));
        }
        File copy = new File(a.getCacheDir(), "level1.bundle");
        assertEquals(0, a.CopyFile("level1.bundle", copy.getPath(), true));
        assertEquals("obb data", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertEquals(1, a.CopyFile("level2.bundle", copy.getPath(), true));
        assertTrue(a.IsAssetExists("level1.bundle", true));
        assertFalse(a.IsAssetExists("level2.bundle", true));
    }

    @Test
    public void screenshotNeedsTheCaptureGrantFromRequestOne() throws Exception {
        MainActivity a = launch();
        File png = new File(a.getCacheDir(), "shot.png");
        // Without the capture grant the screenshot writes nothing.
        a.DoScreenShotByThread(png.getPath());
        assertFalse(png.exists());

        a.StartMediaProject();
        // StartMediaProject starts the capture request for result; the granted intent reaches both
        // JuBox and GCloud as request 1 with RESULT_OK.
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent("grant"));
        assertTrue(logged("JuBoxInterfaceImpl", "setStartMediaProjectionResult Intent { act=grant"));
        assertTrue(logged("GCloud", "onActivityResult 1 -1"));
        a.DoScreenShotByThread(png.getPath());
        // The file is read straight after the call returns, so the test expects it to be written
        // by then.
        byte[] data = Files.readAllBytes(png.toPath());
        assertTrue(data.length > 0);
    }

    @Test
    public void kingCardAnswerIsStoredThenTheGameIsTold() {
        launch();
        // -1 means no answer has been stored yet.
        assertEquals(-1, MainActivity.IsKingCard());
        MainActivity.CheckOrderAuto();
        // The check runs in the background; once the game is sent UpdateResult, the stored answer
        // is 0.
        Host.waitFor(() -> logged("UnityPlayer", "UnitySendMessage KingCardEvent OnEvent UpdateResult"));
        assertEquals(0, MainActivity.IsKingCard());
        assertEquals("", MainActivity.GetAuthorizedH5Url());
    }

    @Test
    public void openWebViewStartsTheBrowserWithTheLoginAndAppIds() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wechat);
        MainActivity a = launch();
        // An empty QQ app id is left out of the intent, while the Weixin id is passed, and with
        // the Weixin package installed the install flag is true and the platform is 0.
        MainActivity.OpenWebView("http://game.qq.com/", "", "wx123");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://game.qq.com/", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isWXInstalled", false));
        assertEquals(0, web.getIntExtra("platform", -1));
        assertFalse(web.hasExtra("qqAppid"));
        assertEquals("wx123", web.getStringExtra("wxAppid"));
    }

    @Test
    public void smallQueries() {
        MainActivity a = launch();
        // A null permission counts as not granted.
        assertFalse(MainActivity.CheckPermissionGranted(null));
        assertFalse(MainActivity.CheckPermissionGranted(RECORD_AUDIO));
        shadowOf(app()).grantPermissions(RECORD_AUDIO);
        assertTrue(MainActivity.CheckPermissionGranted(RECORD_AUDIO));
        assertEquals(5, a.Max(3, 5));
        assertEquals(5, a.Max(5, 3));
        assertEquals(0, a.CheckYYBInstalled());
    }
}
