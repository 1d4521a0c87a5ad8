/*
 * Drives a native performance agent from Java: it initializes it once, then reports level, tag and
 * key-value events to it. initContext or hawkInit collects the app id, context, GL strings, stored
 * user name, device metadata and remote config, then starts the native side. Only a fully
 * successful hawkInit sets isHawkEnabled, and every reporting method checks that flag first. After
 * that, markLevelLoad opens a scene, and markLevelLoadCompleted, beginTag/endTag, postNTL and the
 * putKV methods only act while currentSceneName is set. markLevelFin closes any open tag, ends the
 * level and clears the scene.
 */
package com.tencent.hawk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.opengl.GLES10;
import android.opengl.GLES20;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class HawkAgent {

    // context
    private static Context sCtx = null;
    /**
     * Required by hawkInit and every level method; it is set once and then never changed.
     */
    private static String mAppId = null;

    /**
     * Makes initContext run its body only once per process, even when the hawkInit it calls fails.
     */
    private static boolean mUe4Init = false;
    /**
     * Kept so hawkInit can persist the name if setUserId ran before a context existed.
     */
    private static String sUserId = null;

    // check init or disabled
    private static boolean isHawkEnabled;

    // control if init ctx next time
    private static boolean bCtxInit;

    /**
     * Next level index handed out; starts at 30000 and grows by one per markLevelLoad.
     */
    private static int forward_start_idx = 30000;
    /**
     * Index of the level currently open; every levelControl call for that level and its tags uses
     * it.
     */
    private static int backward_start_idx = forward_start_idx;

    // cur scene name
    private static String currentSceneName = null;

    // latest scene finished?
    private static boolean levelFin;

    // latest scene loaded?
    private static boolean levelLoaded;

    // cur tag name
    private static String currentTagName = null;


    /**
     * @brief Set App id
     * @param id : APP ID
     */
    public static void setAppId(String id) {
        // The first non-null id wins and later calls are ignored; a null first call leaves mAppId
        // null, so a later real id is still accepted.
        if (mAppId != null) {
            return;
        }
        // set game id
        mAppId = id;
        HawkNative.setAppId(id);
    }

    /**
     *
     * @param ctx : context
     * @param id  : app id
     */
    public static void initContext(Context ctx, String id) {
        if (ctx == null) {
            return;
        }

        // The flag is checked and set before any work, so a second call returns early even if the
        // first one's init failed.
        if(mUe4Init) {
            return;
        }

        mUe4Init = true;
        // set default buildEnv
        setBuildEnv(8);
        // enable debug in debuggable builds only
        if (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            enableDebugMode();
        }

        // set game id
        setAppId(id);

        // If a GLES20 query yields null, the GLES10 query is tried, then "NA" is used, so hawkInit
        // never gets null from this path. Empty strings pass through and are replaced later in
        // hawkInit.
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        String version = GLES20.glGetString(GLES20.GL_VERSION);
        String vendor = GLES20.glGetString(GLES20.GL_VENDOR);

        if (renderer == null ) {
            renderer = GLES10.glGetString(GLES20.GL_RENDERER);
            if (renderer == null) {
                renderer ="NA";
            }
        }

        if (version == null) {
            version = GLES10.glGetString(GLES20.GL_VERSION);
            if (version == null) {
                version ="NA";
            }
        }

        if (vendor == null) {
            vendor = GLES10.glGetString(GLES20.GL_VENDOR);
            if (vendor == null) {
                vendor ="NA";
            }
        }

        HawkLogger.d(renderer);
        HawkLogger.d(version);
        HawkLogger.d(vendor);

        // init hawk
        hawkInit(ctx, vendor, renderer, version);
    }

    /**
     *
     * @param env : build env
     */
    public static void setBuildEnv(int env) { HawkNative.setBuildEnv(env);}

    /**
     *
     * @param logic_value : check gray
     */
    public static void setFBCheckPb(int logic_value) { HawkNative.setFBCheckPb(logic_value); }

    /**
     *
     *
     * @param id: user name
     */
    public static void setUserId(String id) {
        // A null id is ignored, so an earlier name stays in effect.
        if (id == null) {
            return;
        }

        sUserId = id;

        // The name is written to preferences only once a context exists; otherwise hawkInit writes
        // sUserId when it runs, so call order does not lose it.
        if (sCtx != null) {
            SharedPreferences sp = sCtx.getSharedPreferences("APMCfg", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", id);
                    editor.commit();
                }
            }
        }

        HawkNative.setUserId(id);
    }

    /**
     *
     * @param sceneName: scene of the current level
     * @param level_load_method: level loading method
     *
     */
    public static void markLevelLoad(String sceneName, int level_load_method) {
        // context not init
        if (mAppId == null) {
            return;
        }

        // scene name is null
        if (sceneName == null) {
            return;
        }

        if(!isHawkEnabled) {
            return;
        }

        // Reloading the same scene is refused until markLevelFin has run for it. A different name
        // replaces the open scene without ending it or its tag.
        if (sceneName.equals(currentSceneName) ) {
            if (!levelFin) {
                HawkLogger.e("mark-level-load: scene name is the same, but the latest is not finished : " + sceneName + " : " + currentSceneName);
                return;
            }
        }

        levelFin = false;
        levelLoaded = false;

        // The empty-name check comes after the equality test, so two empty names are compared as
        // empty strings before the placeholder is stored.
        if(sceneName.length() == 0) {
            sceneName = "A_DEF_NULL_";
        }

        // set level name
        currentSceneName = sceneName;

        // Example: the first load opens index 30000 and moves forward_start_idx to 30001; the next
        // load opens 30001.
        backward_start_idx = forward_start_idx;
        forward_start_idx = forward_start_idx + 1;

        HawkNative.beginHawk();

        // begin a level
        HawkNative.levelControl(backward_start_idx, 1, level_load_method, sceneName);
    }

    /**
     *
     * @brief : Level is loaded completed
     *
     */
    public static void markLevelLoadCompleted() {
        // context not init
        if (mAppId == null) {
            return;
        }

        if(!isHawkEnabled) {
            return;
        }

        if (currentSceneName == null) {
            HawkLogger.e("mark-level-load-completed:  no current scene set");
            return;
        }

        // Completion is reported once per load; markLevelLoad and markLevelFin clear the flag.
        if (levelLoaded) {
            HawkLogger.e("mark-level-load-completed:  the current level is loaded, " + currentSceneName);
            return;
        }

        levelLoaded = true;

        HawkNative.levelControl(backward_start_idx, 2, 0, currentSceneName);
    }

    /**
     *
     * @brief : Level finished
     *
     */
    public static void markLevelFin() {
        // context not init
        if (mAppId == null) {
            return;
        }

        if(!isHawkEnabled) {
            return;
        }

        if (currentSceneName == null) {
            HawkLogger.e("mark-level-fin:  no current scene set");
            return;
        }

        // Leaving levelFin true lets a later markLevelLoad reopen the same scene name.
        levelFin = true;
        levelLoaded = false;

        ExtMsg.cleanIdxMap();

        // An open tag is closed first, so its end event (13) reaches native before the level end
        // (3) on the same index.
        if (currentTagName != null) {
            HawkLogger.e("call end scene, auto end tag");
            endTag();
        }

        // end a level
        HawkNative.levelControl(backward_start_idx, 3, 0, currentSceneName);

        // end a level
        HawkNative.endHawk();

        // clean the scene name
        currentSceneName = null;
    }

    /**
     *
     * @param tag_name
     */
    public static void beginTag(String tag_name) {
        // This log runs before any guard, so it appears even when the call is then rejected.
        HawkLogger.e("enter begin tag");

        // context not init
        if (mAppId == null) {
            return;
        }

        if(!isHawkEnabled) {
            return;
        }

        if(currentSceneName == null) {
            HawkLogger.e("addTag:  no current scene set");
            return;
        }

        // An open tag with the same name is an error and stays open; a different open tag is ended
        // below before the new one starts.
        if (currentTagName != null) {
            if ( currentTagName.equals(tag_name) ){
                HawkLogger.e("addTag: last tag name is equals with request tag name, but last tag is not end,error " + tag_name);
                return;
            }
        }

        if (currentTagName != null) {
            endTag();
        }

        currentTagName = tag_name;

        HawkNative.levelControl(backward_start_idx, 11, 0, currentTagName);
    }

    /**
     * No guards: it sends the end event with whatever currentTagName holds, so callers here invoke
     * it only when a tag is open.
     */
    public static void endTag() {
        HawkNative.levelControl(backward_start_idx, 13, 0, currentTagName);
        currentTagName = null;
    }

    /**
     *
     * @brief not suggested
     * @return
     */
    public static Context getAppContext( ) {

        // The result is cached in sCtx. It reflects ActivityThread.currentActivityThread() and
        // reads its mInitialApplication field; any exception leaves sCtx null.
        if (sCtx == null) {
            try {
                sCtx = (Context) RefInvoke.getFieldObject("android.app.ActivityThread",
                        RefInvoke.invokeStaticMethod("android.app.ActivityThread", "currentActivityThread",
                                new Class[0], new Object[0]), "mInitialApplication");
            }
            catch(Exception e) {
                HawkLogger.e("get app context fail");
                sCtx = null;
            }
        }

        return sCtx;
    }


    /**
     *
     * @brief not suggested
     * @return
     */
    public static Activity getUnityCurrentActivity() {
        // Reads UnityPlayer.currentActivity by reflection; returns null when the class is absent,
        // the field is not an Activity, or reflection throws.
        try {
            Object curActObj = RefInvoke.getStaticFieldObject("com.unity3d.player.UnityPlayer","currentActivity");
            if (curActObj instanceof Activity) {
                return (Activity)curActObj;
            }
        } catch (Exception e) {
            HawkLogger.e("Failed to get the current activity from UnityPlayer ");

        }
        return null;
    }

    public static void disableOpts(int mask) {
        // Masks above 511 are ignored; 511 itself passes here, but hawkInit stops before calling
        // this with a block mask of 511.
        if (mask > 511) {
            return;
        }

        HawkNative.disableOpts(mask);
    }

    /**
     *
     * @param ctx          : context
     * @param GL_VENDOR   : render info
     * @param GL_RENDERER : render info
     * @param GL_VERSION  : render info
     * @return
     */
    public static int hawkInit(Context ctx, String GL_VENDOR, String GL_RENDERER, String GL_VERSION) {
        // Overwrites sCtx on every call, even when init has already completed and the inner call
        // returns -1.
        sCtx = ctx;
        return hawkInit(GL_VENDOR, GL_RENDERER, GL_VERSION);
    }

    public static int hawkInit(String GL_VENDOR, String GL_RENDERER, String GL_VERSION) {
        // 0. Context check
        if(mAppId == null) {
            HawkLogger.e("AppId is null");
            return -1;
        }

        // bCtxInit is set after native init, whether it succeeds or throws. Early -1 returns
        // before that leave it false and allow a retry.
        if (bCtxInit) {
            return -1;
        }

        // Fallback chain: the given context, then the application from ActivityThread, then the
        // current UnityPlayer activity.
        if (sCtx == null) {
            sCtx = getAppContext();
            // if it's unity engine
            if (sCtx == null) {
                HawkLogger.e("get context error, try alternative ways");
                sCtx = getUnityCurrentActivity();
            }
        }

        if (sCtx == null) {
            HawkLogger.e("init context error");
            return -1;
        }

        // 1. TMODE check
        File f = sCtx.getFileStreamPath("__apmtmode");

        if (f.exists()) {
            turnOnTMode();
        }
        else {
            checkTMode();
        }

        HawkNative.setSDKVersion(530);
        HawkLogger.i("jar version: 530");

        // cleanSpace first
        FileUtil.cleanSpace(sCtx);

        // 2. check init file
        FileOutputStream inited = null;

        // Creating the private marker file is required; failure returns 1, unlike the -1 of the
        // other failures.
        try {
            inited = sCtx.openFileOutput("hawk_data_init", Context.MODE_PRIVATE);

        } catch (FileNotFoundException e) {
            return 1;
        }

        // 3. close the file
        if (inited != null) {
            try {
                inited.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A name set earlier through setUserId is saved to preferences here, because setUserId
        // could not save it without a context.
        if (sUserId != null) {
            SharedPreferences sp = sCtx.getSharedPreferences("APMCfg", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putString("apm_user_name", sUserId);
                    editor.commit();
                }
            }
        }

        // Without a set name, the last saved name is sent to native, or "APM_HN" if none was ever
        // saved.
        if (sUserId == null) {
            SharedPreferences sp = sCtx.getSharedPreferences("APMCfg", Context.MODE_PRIVATE);
            if (sp != null) {
                String last_login_name = sp.getString("apm_user_name", "APM_HN");
                HawkLogger.i("retrive last login name : " + last_login_name);
                if(last_login_name != null) {
                    HawkNative.setUserId(last_login_name);
                }
            }
        }

        // 5. init metaInfo data
        MetaInfo.initMetaCtx(sCtx);

        // Both metadata checks stop init before remote config is touched.
        if ( !MetaInfo.isInitSuccessed() ) {
            HawkLogger.e("init failed");
            return -1;
        }

        if (MetaInfo.isAvm()) {
            HawkLogger.e("iToolAvm");
            return -1;
        }

        // 5.1 distinguish hw
        int hwBits = 0;

        if(MetaInfo.getManu().toUpperCase().equals("HUAWEI") || MetaInfo.getManu().toUpperCase().equals("HONOR")) {
            hwBits = 1 + hwBits;
        }

        if(MetaInfo.getAbi().toUpperCase().contains("ARM64")) {
            hwBits = 2 + hwBits;
        }
        // 6. print metaInfo data
        HawkLogger.d(MetaInfo.toMsg());
        HawkLogger.d("Imei:" + MetaInfo.getImei());
        HawkLogger.d("mac :" + MetaInfo.getMacAddr());

        // 7. fetch the config control
        CC.initCC(MetaInfo.getManu(), MetaInfo.getModel(), MetaInfo.getAbi(), MetaInfo.getMacAddr(), MetaInfo.getIpAddr(), MetaInfo.getBuildInt(), 530, MetaInfo.getOsLevel());

        // The enable decision is read before the Fetcher starts, and the Fetcher is started even
        // when the result below disables the agent.
        boolean hawk_enable = CC.isHawkEnabled(sCtx, mAppId);

          Fetcher fetcher = new Fetcher(sCtx, mAppId);
          fetcher.asynFetch();

        // 9. HawkEnabled ?
        if (!hawk_enable) {
            HawkLogger.e("hawk disabled");
            return -1;
        }

        // 9.1 check mask
        if(CC.getBlockMask() == 511) {

            HawkLogger.e("mask is 511");
            return -1;
        }

        // As an int, 0xffffffff is -1, so only a mask of -1 skips disableOpts.
        if (CC.getBlockMask() != 0xffffffff) {
            disableOpts(CC.getBlockMask());
        }

        // 9.2 check gray
        HawkNative.setFBCheckPb(CC.getFBCheckGray());

        // 10. set bugly version
        SharedPreferences sp = sCtx.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        if (sp != null) {
            String v = sp.getString("b563002ef4", "buglydefault");
            if ( v == null || v.equals("buglydefault")) {
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("b563002ef4", "1.6.0");
                ed.commit();
            }
        }

        // 11. default GL info
        if (GL_VENDOR == null || GL_VENDOR.length() == 0) {
            GL_VENDOR = "NA";
        }

        if (GL_RENDERER == null || GL_RENDERER.length() == 0) {
            GL_RENDERER = "NA";
        }

        if (GL_VERSION == null || GL_VERSION.length() == 0) {
            GL_VERSION = "NA";
        }

        // get imei under permission
        HawkLogger.d("java getIMEIUnderPermission");
        // Device identifiers are read with the permission flag from config and passed to native
        // before initCommitter.
        long imei = DevPacket.getIMEIUnderPermission(sCtx, CC.getPermissionFlag());
        HawkLogger.d("java getAndroidId");
        String androidId = DevPacket.getAndroidId(sCtx);
        HawkLogger.d("java getUUID");
        Pair uid = DevPacket.getUUID(sCtx);

        // device info
        HawkLogger.d("java native");
        HawkNative.setIMEI(imei);

        HawkLogger.d("setIMEI : " + imei);

        HawkNative.setAndroidId(androidId);

        HawkLogger.d("setAndroidId : " + androidId);

        HawkNative.setUUID((Long) uid.getLeft(), (Long) uid.getRight());

        HawkLogger.d("setUUID : " + uid.getLeft() + " "+ uid.getRight());

        // Flash size stays 0 and hardware info is "NA" when the config disables them.
        long flashSz = 0;
        if (CC.isFlashSzEnabled()) {
            flashSz = DevPacket.GetFlashSz();
       }

        HawkNative.setFlashSz(flashSz);

        if (CC.isHardwareEnabled()) {
            HawkNative.setHardwareInfo(DevPacket.getHardwareInfo());
        }
        else {
            HawkNative.setHardwareInfo("NA");
        }

        // If native init throws, bCtxInit is still set, so later calls return -1 at once.
        // isHawkEnabled stays false and all reporting remains off.
        try {
            // 12. init jni
            HawkNative.initCommitter(MetaInfo.getRandSeed(), MetaInfo.getMacAddr(), MetaInfo.getImei(), MetaInfo.getPkgName(), MetaInfo.getBuildStr(), MetaInfo.getManu(), MetaInfo.getModel(), MetaInfo.getAbi(), GL_VENDOR, GL_RENDERER, GL_VERSION, MetaInfo.getBuildInt(), MetaInfo.getCpuCore(), MetaInfo.getRam(), MetaInfo.getCpuFreq(), MetaInfo.getOsLevel(), MetaInfo.getNetworkType());
            HawkLogger.i("begin init hawk");
            // 13. launch hawk
            HawkNative.launchHawk(MetaInfo.getPkgName(), MetaInfo.getRandSeed(), hwBits, MetaInfo.getOsLevel());
            HawkLogger.i("end init hawk");
        } catch (Exception e) {
            bCtxInit = true;
            HawkLogger.e("HawkNative.initCommitter exception");
            e.printStackTrace();
            return -1;
        }

        // ExtMsg is initialized before isHawkEnabled turns on, so the put methods never reach it
        // uninitialized.
        ExtMsg.initExtMsg();
        bCtxInit = true;
        isHawkEnabled = true;

        return 0;
    }

    // int mapping and long mapping
    public static void postNTL(int idx, int value) {
        // The int and long overloads go to separate native entries. A plain int argument picks
        // this one, and a long argument picks postNTL2.
        if(!isHawkEnabled) {
            return;
        }

        // Disabled extension messages are skipped silently here, while the putKV methods log it.
        if( !CC.extEnabled) {
            return;
        }

        if (currentSceneName == null) {
            HawkLogger.e("current scene name is null");
            return;
        }

        HawkNative.postNTL(idx, value);
    }

    public static void postNTL(int idx, long value) {
        if(!isHawkEnabled) {
            return;
        }

        if( !CC.extEnabled) {
            return;
        }

        if (currentSceneName == null) {
            HawkLogger.e("current scene name is null");
            return;
        }

        HawkNative.postNTL2(idx, value);
    }

    /**
     *
     * @brief enable debug mode
     */
    public static void enableDebugMode() {
        HawkLogger.enableDebug();
        HawkNative.enableLogPrint();
    }

    /**
     *
     * @brief turn on TMODE, internal function
     */
    private static void turnOnTMode() {
        // TMODE also turns on debug logging in both Java and native.
        HawkLogger.w("TMODE");
        enableDebugMode();
        HawkLogger.enableTMode();
        HawkNative.enableTMode();
    }

    /**
     *
     * @brief check TMODE on/off, internal function
     */
    private static void checkTMode() {
        File f = new File("/data/local/tmp/__apmtmode");
        if (f.exists()) {
            turnOnTMode();
        }
    }

    /**
     * Shared scene gate for the putKV methods; it logs and returns false when no level is open.
     */
    private static boolean checkCurrentScene() {
        if (currentSceneName == null) {
            HawkLogger.e( "current scene name is null");
            return false;
        }

        return true;
    }

    /**
     * Each putKV method has the same three gates: agent enabled, extensions enabled in config, and
     * a level open. Only then does it hand off to ExtMsg.
     */
    public static void putKVI(String k, int v) {
        if(!isHawkEnabled) {
            return;
        }

        if( !CC.extEnabled) {
            HawkLogger.d("Ext Diasbled");
            return;
        }

        if(!checkCurrentScene()){
            return;
        }

        ExtMsg.putKVI(k,v);
    }

    /**
     * Same gates as putKVI.
     */
    public static void putKVS(String k, String v) {
        if(!isHawkEnabled) {
            return;
        }

        if( !CC.extEnabled) {
            HawkLogger.d("Ext Diasbled");
            return;
        }

        if(!checkCurrentScene()){
            return;
        }

        ExtMsg.putKVS(k,v);
    }

    /**
     * Same gates as putKVI.
     */
    public static void putKVD(String k, double v) {
        if(!isHawkEnabled) {
            return;
        }

        if( !CC.extEnabled) {
            HawkLogger.d("Ext Diasbled");
            return;
        }

        if(!checkCurrentScene()){
            return;
        }

        ExtMsg.putKVD(k,v);
    }

    /**
     * Same gates as putKVI; the array is passed on as given.
     */
    public static void putKVArrI(String k, int[] v) {
        if(!isHawkEnabled) {
            return;
        }

        if( !CC.extEnabled) {
            HawkLogger.d("Ext Diasbled");
            return;
        }

        if(!checkCurrentScene()){
            return;
        }

        ExtMsg.putKVArrI(k,v);
    }

    /**
     * Same gates as putKVI.
     */
    public static void putKVArrS(String k, JArrS v) {
        if(!isHawkEnabled) {
            return;
        }

        if( !CC.extEnabled) {
            HawkLogger.d("Ext Diasbled");
            return;
        }

        if(!checkCurrentScene()){
            return;
        }

        ExtMsg.putKVArrS(k,v);
    }

    /**
     * Same gates as putKVI.
     */
    public static void putKVArrD(String k, double[] v) {
        if(!isHawkEnabled) {
            return;
        }

        if( !CC.extEnabled) {
            HawkLogger.d("Ext Diasbled");
            return;
        }

        if(!checkCurrentScene()){
            return;
        }

        ExtMsg.putKVArrD(k,v);
    }

    public static int checkDCLS() {
        // Returns 0 when config disables the check, whatever the device would score.
        if(!CC.isDeviceCLsEnabled()) {
            HawkLogger.e( "device class check disabled return 0");
            return 0;
        }

        // Memory and the renderer tokens below are the only inputs to the native class check.
        int m = DevPacket.getMemory();

        final String NA = "NA";

        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);

        if (renderer == null ) {
            renderer = GLES10.glGetString(GLES20.GL_RENDERER);
            if (renderer == null) {
                renderer =NA;
            }
        }

        HawkLogger.d("check dcls renderer : " + renderer);

        // The renderer is lowercased with an English locale, so the case of letters does not
        // depend on the device's language.
        renderer = renderer.toLowerCase(Locale.ENGLISH);

        // Splits on whitespace, '-', '.', '+', tab and ':'. Example: "mali-g76 mp10" becomes
        // "mali", "g76", "mp10". Adjacent separators leave empty tokens in the array.
        final String spliter = "\\s|-|\\.|\\+|\\t|:";

        String[] part = renderer.split(spliter);
        if ( part == null || part.length == 0) {
            HawkLogger.e( "invalid renderer");
            return 0;
        }

        // The token count is passed along with the array so native can walk it.
        int res = HawkNative.checkDCLS(m, part.length, part);

        HawkLogger.d( "result level : " + res);

        return res;
    }

    /**
     * Writes a fixed config line to the private file apm_cc, replacing any earlier contents.
     */
    public static void genTmpCCFile(Context ctx) {
        BufferedWriter bf = null;
        try {
            FileOutputStream hawk_file = ctx.openFileOutput("apm_cc", Context.MODE_PRIVATE);
            bf = new BufferedWriter(new OutputStreamWriter(hawk_file));
            bf.write("1048575;0;112;0;0;0;0;0;0;0;0;0;100;1;3420460397");
            bf.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            HawkLogger.e(e.getMessage());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closing the writer also closes the file stream. If openFileOutput fails, bf is still
            // null and nothing is closed.
            if(bf!= null) {
                try {
                    bf.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
