/*
 * Hosts the game's Unity player and bridges it to Android and the bundled SDKs (GCloud, voice,
 * Midas payment, JuBox, KingCard, MSDK web view). onCreate stores the static activity references,
 * runs a GPU check, then initializes the SDKs and starts a chained runtime-permission walk that
 * moves forward through StartRequestPermission, onRequestPermissionsResult and
 * CheckStartPermission one permission at a time. The remaining public methods answer queries about
 * network, operator, battery, memory, CPU and assets in the APK or OBB, and gate all key and touch
 * input behind bEnableTouch. Static state (Instance, instance, s_context, checkResult, mFileTable)
 * is shared by the static helpers, so most of them need onCreate to have finished first.
 */
package com.tencent.xishanju.xj4;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.kingsoft.ubox.mainss.JuBoxInterface;
import com.kingsoft.ubox.mainss.JuBoxInterfaceImpl;
import com.tencent.gcloud.GCloud;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.midas.u3d.UnityPlatformObserver;
import com.tencent.midas.u3d.UnityWGPlatform;
import com.tencent.msdk.adapter.MsdkActivity;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.webview.X5WebViewActivity;
import com.unity3d.player.UnityPlayer;

import dualsim.common.IKingCardInterface;
import dualsim.common.KingCardManager;
import dualsim.common.OrderCheckResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends MsdkActivity{
   //动态库加载
    static{
        // Loads the four native libraries once per process, when the class is first initialized
        // and before any activity instance exists.
        System.loadLibrary("tersafe");
        System.loadLibrary("abase");
        System.loadLibrary("TDataMaster");
        System.loadLibrary("gcloud");
     // mFileTable is declared further down, but its declaration has no initializer, so this
     // assignment in the static block is the one that stays.
     mFileTable = new Hashtable();
    }

    //主Activity
    static public MainActivity Instance;
    /**
     * Both Instance and instance point to the same activity and are set at the top of onCreate.
     * The permission dialog and GoToAppDetailsSettingPage use Instance; the KingCard, web view and
     * CheckPermissionGranted helpers use instance.
     */
    public static MainActivity instance;
    /**
     * Created only after CheckGPU passes, so it stays unset when onCreate returns early.
     */
    static public GCloudActivity gcloud_instance;

    public static final int DEVICEINFO_UNKNOWN = -1; // 未知的

    // Network
    public static final int NETWORKTYPE_INVALID = 0; // 网络不可用
    /**
     * Values returned by GetNetWorkType; NETWORKTYPE_INVALID (0) is also its result when there is
     * no connected network.
     */
    public static final int NETWORKTYPE_2G = 1; // 2G网络
    public static final int NETWORKTYPE_3G = 2; // 3G和3G以上网络，或统称为快速网络
    public static final int NETWORKTYPE_WIFI = 3; // wifi网络

    // 运营商
    public static final int TELECOM_TYEP_UNKOWN = 0; // 未知，错误的
    /**
     * Values returned by GetTelecomOper, picked from the IMSI prefix. TELECOM_TYEP_UNKOWN covers a
     * null IMSI and any prefix that is not listed.
     */
    public static final int TELECOM_TYEP_MOBI = 1; // 移动
    public static final int TELECOM_TYEP_UNI = 2; // 联通
    public static final int TELECOM_TYEP_TELE = 3; // 电信

    /**
     * Reset to false in every onCreate. It becomes true through OnEnterGame or the first focus
     * loss, and stays true until the next onCreate.
     */
    static public boolean s_bEnterGame = false;

    //Debug用
    public static String TAG = "XJ4";      //在logcat中过滤这个字符串来查看游戏log

    String mResult;

    //动安权限
    private boolean bEnableRequestPermission = true;
    /**
     * onCreate reads this flag once, so changing it after onCreate has run does not start or stop
     * the permission walk.
     */
    public void setEnableRequestPermission(boolean bEnable){
        bEnableRequestPermission = bEnable;
    }

    //GCloud相关
    private static final String tag = "GCloud";
    /**
     * Sent with every single-permission request from StartRequestPermission.
     * onRequestPermissionsResult ignores any other request code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSION = 101;

    /**
     * Starts as false, so every key, touch and generic motion event is consumed until
     * SetEnableTouch(true) is called.
     */
    private boolean bEnableTouch = false;    //屏蔽触摸

    /**
     * This field shares its name with its interface type. It is created in onCreate, so
     * StartMediaProject, DoScreenShotByThread and getImei need onCreate to have reached that
     * point.
     */
    private JuBoxInterface JuBoxInterface = null;

    /**
     * Indexes match StartPermissionNotifyList one to one, and CheckStartPermission reads the
     * message at CurPermissionIndex - 1. Reordering one list means reordering the other in the
     * same way.
     */
    private List<String> StartPermissionList = new ArrayList<String>(Arrays.asList(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE));

    //启动时被拒绝的权限对应弹窗提示
    private List<String> StartPermissionNotifyList = new ArrayList<String>(Arrays.asList(
        "您已关闭麦克风权限，您将无法使用游戏内语音功能。",
        "您已关闭电话权限，系统将不再自动收集错误信息。",
        "您已关闭文件存储权限，这将可能导致游戏更新失败，并将无法使用日志上传及图片分享功能。",
        "您已关闭文件访问权限，这将可能导致游戏更新失败，并将无法使用日志上传及图片分享功能。"));
    /**
     * Index of the next permission to check. Once StartRequestPermission has incremented it,
     * CurPermissionIndex - 1 is the permission currently being asked.
     */
    private int CurPermissionIndex = 0;

    //KingCard相关
    public static Context s_context;
    /**
     * Stays null until the first CheckOrderAuto callback arrives; IsKingCard returns -1 until
     * then.
     */
    public static OrderCheckResult checkResult;

    //创建Activity时调用
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

        s_bEnterGame = false;

        //取得主Activity
        instance = this;
        Instance = this;
        // CheckGPUUtil.Instance is set before CheckGPU runs.
        CheckGPUUtil.Instance = this;
        // When the GPU check fails, only the base onCreate runs. GCloud, the voice engine,
        // payment, JuBox and s_context are not set up on this path.
        if (!CheckGPUUtil.CheckGPU()) {
            super.onCreate(savedInstanceState);
            return;
        }

        gcloud_instance = new GCloudActivity();

        //基类调用（GCloud、MSDK、JBox）
        Log.i(tag, "GCloudPlayerActivity before super.onCreate");
        super.onCreate(savedInstanceState);
        Log.i(tag, "GCloudPlayerActivity onCreate");

        if (bEnableRequestPermission){
            List<String> MustGrant = new ArrayList<>();
            MustGrant.add(Manifest.permission.READ_PHONE_STATE);
            MustGrant.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            MustGrant.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // "Start" gets the first call past StartRequestPermission's membership check. After
            // that, each step continues from the permission result callback.
            StartRequestPermission("Start");
        }
        //防重复启动
        if (GCloud.Instance.initialize(this) == false) {
            Log.i(tag, "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            // When GCloud initialization returns false, the activity finishes before voice,
            // keep-screen-on, payment and JuBox setup, so those steps run only for an activity
            // that GCloud accepts.
            finish();
            return;
        }

        //初始化语音引擎
        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);

        //游戏运行中设置此项，不休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**
         * ***********支付功能，米大师接口***********
         */
        UnityWGPlatform.MidasOnCreate(new UnityPlatformObserver("MSDKMessage"));

        JuBoxInterface = new JuBoxInterfaceImpl();
        JuBoxInterface.onCreate(this,"",true);
        // s_context is assigned last, so getAppContext and CheckOrderAuto only see it after
        // onCreate has fully completed.
        s_context = this;
    }

    //请求权限
    private void RequestPermission(Activity activity, List<String> permissions, int requestCode){
        if (activity == null || permissions == null) {
            return;
        }

        // Asks only for the permissions not yet granted, all in one batch under requestCode. Null
        // entries are skipped, and nothing is requested when everything is already granted.
        List<String> needRequestPermissonList = new ArrayList<>();
        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            if (permission != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(permission);
            }
        }
        if(needRequestPermissonList.size() > 0){
            ActivityCompat.requestPermissions(activity, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), requestCode);
        }
    }

    //工作窗口多任务时（重启时调用）
    @Override
    protected void onRestart(){
        // GCloud is notified after the base class. An exception from either call is logged and
        // swallowed, so the lifecycle continues.
        try{
            super.onRestart();
            GCloud.Instance.onRestart();
        }catch(Exception e){
            Log.w("Exception", "onDestroy Exception:" + e.toString());
        }
    }

    @Override
    protected void onResume(){
        try{
            super.onResume();
            // Same order and exception handling as onRestart: base class first, then GCloud.
            GCloud.Instance.onResume();
        }catch(Exception e){
            Log.w("Exception", "onResume Exception:" + e.toString());
        }
    }

    @Override
    protected void onPause(){
        try {
            super.onPause();
            // Base class pause runs before GCloud is told; exceptions are only logged.
            GCloud.Instance.onPause();
        }catch(Exception e){
            Log.w("Exception", "onPause Exception:" + e.toString());
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        try {
            super.onDestroy();
            // GCloud is torn down after the base class; exceptions are logged and swallowed.
            GCloud.Instance.onDestroy();
        }catch(Exception e){
            Log.w("Exception", "onDestroy Exception:" + e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        Log.i(tag, "onConfigurationChanged");
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        Log.i(tag, "onSaveInstanceState");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Before the game is marked as entered, the first loss of window focus also marks it as
        // entered; a later gain of focus does not clear it.
        if(!s_bEnterGame){
            if(!hasFocus) {
                s_bEnterGame = true;
            }
        }
    }

    /**
     * Always returns 1 after setting the flag.
     */
    public int OnEnterGame(){
        s_bEnterGame = true;

        return 1;
    }

    //JBox截图
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries the screen-capture permission result. It goes to JuBox only when
        // the user accepted and data is present. GCloud then receives every result, whatever the
        // code.
        if (requestCode == 1) {
            if ((resultCode == RESULT_OK) && (data != null)) {
                JuBoxInterface.setStartMediaProjectionResult(data, resultCode);
            }
        }

        GCloud.Instance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Walks StartPermissionList one entry per call. A granted permission recurses straight to the
     * next entry; a missing one is requested alone and the walk pauses until the result callback.
     * Example with only WRITE_EXTERNAL_STORAGE missing: "Start" checks index 0, recursion checks
     * indexes 1 and 2, and index 3 is requested. The callback then calls back in,
     * CurPermissionIndex is 4, and NecessaryPermissionNotify runs.
     */
    public void StartRequestPermission(String strPermission) {

        if (CurPermissionIndex >= StartPermissionList.size()){
            NecessaryPermissionNotify();
            return;
        }
        // Besides "Start", a call is ignored unless it names a listed permission. The "Start" test
        // compares references, and it matches the literal passed from onCreate because string
        // literals are interned.
        if (strPermission != "Start" && !StartPermissionList.contains(strPermission))
            return;

        // Post-increment: once this line runs, the permission being handled sits at
        // CurPermissionIndex - 1.
        String strNextPermission = StartPermissionList.get(CurPermissionIndex++);
        if (strNextPermission != null && ContextCompat.checkSelfPermission(getApplicationContext(), strNextPermission)
                    != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{strNextPermission}, REQUEST_CODE_ASK_PERMISSION);
        }else{
            StartRequestPermission(strNextPermission);
        }
    }

    /**
     * Runs after each single-permission result. If the permission is still denied and the system
     * would show a rationale, a dialog shows the matching notice and the walk resumes only when OK
     * is pressed. Otherwise, whether granted or denied with no rationale, the walk resumes at
     * once.
     */
    public void CheckStartPermission(final String strPermission) {
        if (strPermission != null && ContextCompat.checkSelfPermission(this, strPermission)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, strPermission)) {
                Log.i(tag, "CheckStartPermission Denied & Should Show Rationale " + strPermission);

                // 首次拒绝权限弹窗提示
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.app_icon);
                builder.setTitle("系统通知");
                builder.setTitle(StartPermissionNotifyList.get(CurPermissionIndex - 1));
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener reaches the activity through the static Instance to
                        // continue the walk.
                        Instance.StartRequestPermission(strPermission);
                    }
                });
                builder.show();
                return;
            } else {
                //权限首次再次拒绝状态判定
                Log.i(tag, "CheckStartPermission Denied & Shouldn't Show Rationale " + strPermission);
            }
        }else{
            Log.i(tag, "CheckStartPermission Granted" + strPermission);
        }

        // Reached when granted or denied without rationale; it moves on to the next permission in
        // the list.
        StartRequestPermission(strPermission);
    }

    @SuppressLint("Override")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

        //动安权限状态
        Log.i(tag, "onRequestPermissionsResult: " + requestCode);
        // Only REQUEST_CODE_ASK_PERMISSION is handled. Each of those requests holds exactly one
        // permission, so permissions[0] is the one that continues the walk.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSION: {
                if (permissions.length > 0 && grantResults.length > 0) {
                    for(int i = 0; i < permissions.length; ++i) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Log.i(tag, "onRequestPermissionsResult: " + permissions[i] + " Granted!");
                        } else {
                            Log.i(tag, "onRequestPermissionsResult: " + permissions[i] + " Denied!");
                        }
                    }
                    CheckStartPermission(permissions[0]);
                } else {
                    // An empty result ends here without calling CheckStartPermission, so the walk
                    // does not resume.
                    Log.e(tag, "onRequestPermissionsResult: " + "permissions or grantResults is empty");
                }
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent){
        try {
            super.onNewIntent(newIntent);
            // GCloud receives the new intent after the base class; exceptions are logged and
            // swallowed.
            GCloud.Instance.onNewIntent(newIntent);
        }catch(Exception e){
            Log.w("Exception", "onNewIntent Exception:" + e.toString());
        }
    }

    //重启（在主线程重创建Activity）
    public void restart(){
        // Posted to the UI thread so the game can call it from any thread. It finishes this
        // activity, then starts a new one with the same launch intent.
        this.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                finish();
                startActivity(getIntent());
            }
        });
    }

    //升级（安装apk）
    public void DoUpdate(String apkPath){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        startActivity(i);
    }

    //浏览器下载
    public void StartDownFile(String apkUrl) {
        Intent YYBintent = new Intent();
        YYBintent.setAction("android.intent.action.VIEW");
        // Any URL is opened with ACTION_VIEW, so the system chooses the handling app, for example
        // a browser.
        Uri content_url = Uri.parse(apkUrl);
        YYBintent.setData(content_url);
        startActivity(YYBintent);
    }

    //u3d调用获取设备唯一标识id
    public String GetEquipId() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        
        // Combines the device id and the MAC address: device id X with MAC Y gives "X_Y". A null
        // device id gives just the MAC. A null MAC is concatenated as the text "null".
        String IMEI = tm.getDeviceId();
        if( null == IMEI)
        {
            IMEI = "";
        }
        else
        {
            IMEI += "_";
        }
        String equipId = IMEI + GetLocalMacAddress();
        return equipId;
    }

    //u3d调用获取手机Mac
    public String GetLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    //u3d调用获取SIM卡ICCID
    public String GetICCID() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
        // A null serial number is returned as an empty string, so callers never receive null.
        String ICCID = telephonyManager.getSimSerialNumber();
        if (   ICCID != null ){
              return  ICCID;
         }
        return "";
    }

    public String GetPhoneModel(){
        return Build.MODEL;
    }

    public int GetTelecomOper() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String IMSI = telManager.getSubscriberId();
        Log.d("Unity","GetTelecomOper "+IMSI);
        // Matching is by string prefix: an IMSI starting with 46001 or 46006 returns
        // TELECOM_TYEP_UNI (2). Any other start, including an empty string, returns
        // TELECOM_TYEP_UNKOWN.
        if (IMSI == null)
            return TELECOM_TYEP_UNKOWN;
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
                || IMSI.startsWith("46007")) {
            return TELECOM_TYEP_MOBI;
        } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
            return TELECOM_TYEP_UNI;
        } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
            return TELECOM_TYEP_TELE;
        }
        return TELECOM_TYEP_UNKOWN;
    }

    private boolean isFastMobileNetwork() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Sorts the current mobile network type into slow (false) and fast (true).
        // NETWORK_TYPE_UNKNOWN and any type not listed here fall through as slow.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true; // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true; // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false; // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true; // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true; // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true; // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true; // ~ 400-7000 kbps
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true; // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true; // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true; // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false; // ~25 kbps
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true; // ~ 10+ Mbps
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:

                return false;
            default:
                return false;
        }
    }

    public int GetNetWorkType() {
        int iNetWorkType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A missing or disconnected active network leaves the result at 0. Wi-Fi returns 3. Any
        // other connected type is graded by isFastMobileNetwork as 2 (fast) or 1 (slow).
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                iNetWorkType = NETWORKTYPE_WIFI;
            } else if (isFastMobileNetwork()) {
                iNetWorkType = NETWORKTYPE_3G;
            } else {
                iNetWorkType = NETWORKTYPE_2G;
            }
        }

        return iNetWorkType;
    }

    public float GetBatteryLevel(){
        // registerReceiver with a null receiver registers nothing; it only returns the last sticky
        // battery broadcast.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // When either extra is missing, the level is reported as full, 100.
        if(level == -1 || scale == -1) {
            return 100.0f;
        }

        // Percentage of the scale: level 3 with scale 5 gives 60.0.
        return ((float)level / (float)scale) * 100.0f;
    }

    //返回内存信息
    public MemoryInfo GetMemoryInfo(){
        // Returns a fresh snapshot on every call, so the memory getters below each query the
        // system again.
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    //手机总内存
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int GetTotalMem(){
        int nKbTotal = 0;
        // The result is in KB. From API 16, totalMem in bytes is divided by 1024, so 2147483648
        // bytes gives 2097152.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            MemoryInfo mi = GetMemoryInfo();
            if(mi != null){
                nKbTotal = (int)(mi.totalMem / 1024);
            }
        }
        else{
            FileReader reader = null;
            BufferedReader bufferedReader = null;
            try{
                reader = new FileReader("/proc/meminfo");
                bufferedReader = new BufferedReader(reader, 8192);
                String totalMemStr = bufferedReader.readLine();
                // Splits the first /proc/meminfo line on whitespace: "MemTotal: 2048000 kB" gives
                // parts[1] = "2048000".
                String[] parts = totalMemStr.split("\\s+");
                int i=0,length=parts.length;
                for(i=0;i<length;i++) {
                    Log.i(totalMemStr,parts[i]+"\t");
                }
                nKbTotal = Integer.valueOf(parts[1]);
            }catch (Exception e){
            }finally {
                try{
                    // If opening the file failed, bufferedReader is still null; the resulting
                    // exception is caught by the empty handler.
                    bufferedReader.close();
                }catch (Exception e){
                }
            }
        }

        return nKbTotal;
    }

    //手机剩余内存
    public int GetFreeMemSize(){
        MemoryInfo mi = GetMemoryInfo();
        // availMem is in bytes; shifting right by 10 divides by 1024 to give KB.
        return (int)(mi.availMem >> 10);
    }

    //已使用内存
    public int GetUsedMemSize(){
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        int nPid = android.os.Process.myPid();
        // getTotalPrivateDirty reports KB, so dividing by 1024 gives MB, unlike the KB results of
        // the other memory getters. For example, 153600 KB returns 150.
        return (int)(am.getProcessMemoryInfo(new int []{nPid})[0].getTotalPrivateDirty()/ 1024.0f);
    }

    //手机剩余内存小于这个值系统会开始回收内存
    public int GetLowMemSize(){
        // threshold is in bytes and is returned in KB, like GetFreeMemSize.
        return (int)(GetMemoryInfo().threshold >> 10);
    }

    //是否处于低内存运行
    public boolean IsLowMemory(){
        return GetMemoryInfo().lowMemory;
    }

    //计算cpu信息
    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or -1 if failed to get result
     */
    public int getNumberOfCPUCores() {
        // API 10 and below always report 1. Otherwise the count is the number of entries in
        // /sys/devices/system/cpu that CPU_FILTER accepts.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cores;
        try {
            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (SecurityException e) {
            // If listFiles returns null, for example when the directory cannot be read, the
            // NullPointerException below also yields -1.
            cores = -1;
        } catch (NullPointerException e) {
            cores = -1;
        }
        return cores;
    }

    /**
     * Accepts names made of "cpu" followed only by digits, such as cpu0 or cpu12, and rejects
     * names such as cpufreq or cpuidle. The bare name "cpu" also passes, because the digit loop
     * runs zero times.
     */
    private final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Gets the maximum frequency of the CPU cores in kHz
     * Requires: Read access to
     * "/sys/devices/system/cpu/cpuN/cpufreq/cpuinfo_max_freq"
     *     OR
     *      Read access to "/proc/cpuinfo"
     * @return the frequency in kHz, or -1 if unknown
     */
    public int getCPUMaxFreqKHz() {
        // Reads cpuinfo_max_freq for each core index and keeps the largest value, e.g. a file
        // holding "1804800\n" gives 1804800 kHz. getNumberOfCPUCores is called again on every loop
        // check, and a result of -1 skips the loop.
        int maxFreq = -1;
        try {
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename =
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9'
                                && endIndex < buffer.length) endIndex++;
                        // Only the leading digits are kept. If the file does not start with a
                        // digit the string is empty, parseInt throws, and that core is skipped.
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) maxFreq = freqBound;
                    } catch (NumberFormatException e) {
                    } finally {
                        stream.close();
                    }
                }
            }
            // Falls back to /proc/cpuinfo only when no per-core file gave a value.
            if (maxFreq == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = parseFileForValue("cpu MHz", stream);
                    // If the field was not found, -1 becomes -1000, which is not greater than -1,
                    // so the result stays at -1.
                    freqBound *= 1000; //MHz -> kHz
                    if (freqBound > maxFreq) maxFreq = freqBound;
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            maxFreq = -1; //Fall through and return unknown (-1)
        }
        return maxFreq;
    }

    /**
     * Helper method for reading values from the CPU info file
     * @param textToMatch Text in the file to match, activate parsing if found
     * @param stream I/O stream to the CPU info file
     * @return an integer hidden in the text line, if found, or -1 if nothing's found
     */
    private int parseFileForValue(String textToMatch, FileInputStream stream) {
        // Reads a single block of at most 1024 bytes, so only a match within that block is found.
        // The match must sit at the start of a line; extractValue is then given the index of the
        // last matching character.
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                if (buffer[i] == '\n' || i == 0) {
                    // Steps past the newline so that j starts at the first character of the line.
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        // textIndex is the offset into the query. Any mismatch stops the check for
                        // this line.
                        int textIndex = j - i;

                        //Text doesn't match query at some point.
                        if (buffer[j] != textToMatch.charAt(textIndex)) { break; }

                        //Text matches query here.
                        if (textIndex == textToMatch.length() - 1) { return extractValue(buffer, j); }

                    }
                }
            }
        } catch (IOException e) {
            //Ignore any exceptions and fall through to return unknown value
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Helper method used by {@link #parseFileForValue(String, FileInputStream) parseFileForValue}.
     * Parses an integer from a sequence of characters when found. Moves forward
     * until a number is found, and parses the number until a none-number is found.
     * @param buffer array of bytes to parse
     * @param index start position in the byte array
     * @return the int parsed from the bytes, or -1 if failed.
     */
    private int extractValue(byte[] buffer, int index) {
        // Scans from index to the end of the line and parses the first run of digits. "cpu
        // MHz\t\t: 1800.000" gives 1800, because parsing stops at the '.'. A line with no digit
        // returns -1.
        while (index < buffer.length && buffer[index] != '\n') {
            if (buffer[index] >= '0' && buffer[index] <= '9') {
                int start = index;
                index++;
                while (index < buffer.length && buffer[index] >= '0'
                        && buffer[index] <= '9'){index++;}
                // Uses the String(byte[], hibyte, offset, count) constructor with hibyte 0, which
                // maps each ASCII byte straight to one char.
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }
            index++;
        }
        return -1;
    }

    /**
     * Controls every input override below; while it is false, all input is swallowed.
     */
    public void SetEnableTouch(boolean bEnable){
        bEnableTouch = bEnable;
    }


    //捕获手机按键效果
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        // Returning true marks the key as handled, so the base class and the player never see it.
        if(bEnableTouch == false){
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    //捕获手机按键效果
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(bEnableTouch == false){
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * 当触摸屏幕时被调用
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(bEnableTouch == false){
            return true;
        }
        return super.onTouchEvent(event);
    }
    
     /**
     *触摸系统件被调用
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent ev){
        if(bEnableTouch == false){
            return true;
        }
        return super.onGenericMotionEvent(ev);
    }
    
        /**
     * 从Activity分发关键事件到相关组件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Blocking here at dispatch stops key events before any view, including the player view,
        // receives them.
        if(bEnableTouch == false){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
        /**
     * 当触摸屏事件被调用，在被View处理之前
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event){
        // Blocking here stops touch events before any view is reached, so onTouchEvent is bypassed
        // as well.
        if(bEnableTouch == false){
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void CheckNeedUpdate(){

    }

    public void SetSaveUpdateObserver(){

    }

    public void StartSaveUpdate(boolean bStart){

    }

    /**
     * Always returns 0.
     */
    public int CheckYYBInstalled(){
        return 0;
    }

    public int Max(int a, int b){
        return (a > b) ? a : b;
    }


    public int GetApkVersionCode(){
        PackageManager pckManager = getPackageManager();
        PackageInfo packageInfo = null;
        int nVersionCode = 0;
        try {
            // Reads the running package's own versionCode; it stays 0 if the lookup throws.
            packageInfo = pckManager.getPackageInfo(getPackageName(), 0);
            nVersionCode = packageInfo.versionCode;
        }catch(PackageManager.NameNotFoundException e){
        }
        return nVersionCode;
    }

    public void StartMediaProject(){
        // Delegates to JuBox, so it needs onCreate to have created JuBoxInterface.
        JuBoxInterface.startMediaProject();
    }

    public void DoScreenShotByThread(String strPath){
        JuBoxInterface.doScreenShot(strPath);
    }

    public String getImei(){
        return JuBoxInterface.getImei(getBaseContext());
    }

    /**
     * Returns 0 on success, 1 if the source stream cannot be opened, and 2 on any I/O error while
     * writing. With bObb, assetName "a/b.bin" is read from entry "assets/a/b.bin" of the main OBB;
     * otherwise it comes from the APK assets.
     */
    public int CopyFile(String assetName, String strPath, boolean bObb){
        InputStream is = null;
        FileOutputStream fos = null;
        try{
            if(bObb){
                //打开OBB文件中的流
                String mainPath = GetObbPath();
                ZipResourceFile file = new ZipResourceFile(mainPath);
                is = file.getInputStream(String.format("assets/%s", assetName));
            }
            else {
                //打开apk中的流
                is = getAssets().open(assetName);
            }
        }
        catch(IOException ex){
            Log.e("XJ ERROR 1", ex.getMessage());
            ex.printStackTrace();
            return 1;
        }

        try{
            File file = new File(strPath);
            if(file.exists()){
                // Any existing file at strPath is deleted first, so the copy always starts from an
                // empty file.
                file.delete();
            }

            if(file.createNewFile()){

                byte[] bytes = new byte[8192];   //8k
                fos = new FileOutputStream(file);
                int ch;
                // Copies in 8 KB chunks and writes only the bytes each read returned.
                while((ch = is.read(bytes)) != -1){
                    fos.write(bytes, 0, ch);
                }

                fos.flush();
                fos.close();
            }

            is.close();
        }
        catch(IOException ex){
            Log.e("XJ ERROR 2", ex.getMessage());
            ex.printStackTrace();
            try{
                // On failure, closes whatever was opened and ignores errors from closing.
                if(fos != null){
                    fos.close();
                }
                is.close();
            }catch (Exception e){
            }
            return 2;
        }

        return 0;
    }

    public int GetFileSize(String assetName){
        AssetFileDescriptor afd = null;
        try{
            // AssetManager.openFd fails for assets stored compressed in the APK. Any failure here
            // returns 0.
            afd = getAssets().openFd(assetName);
        }
        catch(Exception ex){
            Log.e("File", ex.getMessage());
            ex.printStackTrace();
            return 0;
        }

        try{
            // Casts the length to int and always closes the descriptor in the finally block.
            return (int) afd.getLength();
        }
        finally{
            try{
                afd.close();
            }catch (Exception e){
            }
        }
    }

    public int GetFileSignature(String assetName){
        int nSignature = 0;
        InputStream is = null;

        try{
            is = getAssets().open(assetName);
            // Returns the single byte at offset 8192 (0 to 255). An asset of 8192 bytes or fewer
            // gives -1 from read, and an open failure leaves 0.
            is.skip(8192);
            nSignature = is.read();
        }
        catch(IOException ex){
            Log.e("File", ex.getMessage());
            ex.printStackTrace();
        }
        finally{
            try{
                is.close();
            }catch (Exception e){
            }
        }

        return nSignature;
    }

    private String GetObbPath(){
        // The OBB name is built from a fixed version code and package string, giving
        // "<obbDir>/main.300004.com.tencent.xishanju.xj4.obb". It does not use GetApkVersionCode.
        int versionCode = 300004;
        String obbProjectName = "com.tencent.xishanju.xj4";
        return String.format("%s/main.%d.%s.obb", getObbDir().getPath(), versionCode, obbProjectName);
    }

    //判断文件是否存在
    static private Hashtable mFileTable;

    /**
     * Results are cached per asset name only, whatever bObb is, so a later call for the same name
     * returns the first answer even when it asks about the other source.
     */
    public boolean IsAssetExists(String assetName, boolean bObb){
       //从表中获取查找结果
        if(mFileTable.containsKey(assetName)){
            return (Boolean)mFileTable.get(assetName);
        }

        boolean bExist = false;

        try{
            if(bObb){
                //打开OBB文件中的流
                String mainPath = GetObbPath();
                ZipResourceFile file = new ZipResourceFile(mainPath);
                InputStream is = file.getInputStream(String.format("assets/%s", assetName));
                mFileTable.put(assetName, true);
                bExist = true;
                is.close();
            }
            else {
                //打开APK文件中的流
                InputStream is = getAssets().open(assetName);
                mFileTable.put(assetName, true);
                bExist = true;
                is.close();
            }
        }
        catch(Exception ex){
            // Failures, including a missing OBB, are cached as false. The static table lasts for
            // the process, so an asset added later is not seen until the process restarts.
            mFileTable.put(assetName, false);
            bExist = false;
        }
        return bExist;
    }


    //适配kingCard sdk
    public static Context getAppContext(){
        // Returns null until an onCreate has run to completion.
        return s_context;
    }

    //检查支持状态
    public static void CheckOrderAuto() {
        // The result arrives through the callback and is handled on the UI thread. There it is
        // logged and stored in checkResult, and then Unity receives "UpdateResult" on object
        // "KingCardEvent", method "OnEvent".
        KingCardManager.getInstance().checkOrderAuto(s_context, new IKingCardInterface.CheckOrderCallback() {
            @Override
            public void onFinish(final OrderCheckResult result) {
                instance.runOnUiThread(new Runnable() {
                   @Override
                    public void run() {
                       Log.i(TAG, "Error:" + result.errCode);
                       Log.i(TAG, "Detail:" + result.subErrCode);
                       Log.i(TAG, "IsKing:" + result.isKingCard());
                       Log.i(TAG, "FreeType:" + result.freeType);
                       Log.i(TAG, "Param:" + result.requestParamType);
                       Log.i(TAG, "ParamValue:" + result.requestParamValue);
                       Log.i(TAG, "ParamValue:" + result.detailInfo);

                        checkResult = result;

                        // runOnUiThread runs the runnable at once when already on the UI thread,
                        // so the message to Unity goes out right after checkResult is stored.
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UnityPlayer.UnitySendMessage("KingCardEvent", "OnEvent", "UpdateResult");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns -1 before any check result exists, 1 for a King card, and 0 otherwise.
     */
    public static int IsKingCard() {
        if(checkResult != null) {
            return checkResult.isKingCard() ? 1 : 0;
        }
        return -1;
    }

    public static String GetAuthorizedH5Url() {
        return KingCardManager.getInstance().getAuthorizedH5Url();
    }

    /**
     * Opens X5WebViewActivity with the WeChat-installed flag, the platform of the last login
     * record and the url. The app ids are added only when non-empty; both must be non-null, since
     * equals is called on them.
     */
    public static void OpenWebView(String url, String qqAppId, String wxAppId) {
        Intent intent = new Intent();
        intent.setClass(instance, X5WebViewActivity.class);
        boolean isWXInstalled = WGPlatform.WGIsPlatformInstalled(com.tencent.msdk.consts.EPlatform.ePlatform_Weixin);
        intent.putExtra("isWXInstalled", isWXInstalled);
        com.tencent.msdk.api.LoginRet lr = new com.tencent.msdk.api.LoginRet();
        WGPlatform.WGGetLoginRecord(lr);
        intent.putExtra("platform", lr.platform);
        if (!qqAppId.equals("")) {
            intent.putExtra("qqAppid", qqAppId);
        }
        if (!wxAppId.equals("")) {
            intent.putExtra("wxAppid", wxAppId);
        }
        intent.putExtra("url", url);
        instance.startActivity(intent);
    }

    public String GetAssetsFileContent(String filename) {
        String result = null;
        try {
            InputStream is = getAssets().open(filename);

            // The whole asset is read into a buffer sized by available() and decoded as UTF-8. On
            // an IOException the result is null.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            result = new String(buffer, "UTF-8");
            is.close();
        }
        catch(IOException ex){
            Log.e("GetAssetsFileContent", ex.getMessage());
            ex.printStackTrace();
        }

        return result;
    }

    public static void GoToAppDetailsSettingPage() {
        Intent localIntent = new Intent();
        // From API 9, opens the system app-details settings page for this package through the
        // static Instance; on older versions it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", Instance.getPackageName(), null));
            Instance.startActivity(localIntent);
            return;
        }
    }

    //提示必要动安权限
    private void NecessaryPermissionNotify(){

        // Runs once the permission walk reaches the end of the list. It warns only when either
        // storage permission is still missing and the two do not both still offer a rationale.
        if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) || 
            (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED )){
            
            //如果权限首次拒绝，取消重复提示
            if(!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && 
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.app_icon);
                builder.setTitle("系统通知");
                builder.setTitle("您已关闭文件存储和访问权限，游戏可能无法正常更新。");
                // The OK button only closes the dialog; it does not request anything again.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        }
    }

    //保留接口，动安权限状态
    public static boolean CheckPermissionGranted(String strPermission){
        // A null permission returns false. Otherwise the check uses the static instance, so
        // onCreate must have set it.
        if(strPermission == null)
            return false;

        return (ContextCompat.checkSelfPermission(instance.getApplicationContext(), strPermission) ==
                PackageManager.PERMISSION_GRANTED);
    }

}
