// Stand-in for the native performance-monitoring library behind HawkAgent: each call is logged with
// its arguments; checkDCLS answers a device class from the memory.
package com.tencent.hawk.bridge;

import android.util.Log;

import java.util.Arrays;

/**
 * Each method only logs its name and arguments, where the real class hands these calls to its
 * native library; checkDCLS takes its answer from memoryMb alone, so 3000 gives 2 and 4096 gives
 * 3.
 */
public class HawkNative {
    private static void log(String call, Object... args) {
        Log.i("HawkNative", call + " " + Arrays.deepToString(args));
    }

    public static void setAppId(String id) { log("setAppId", id); }

    public static void setBuildEnv(int env) { log("setBuildEnv", env); }

    public static void setFBCheckPb(int value) { log("setFBCheckPb", value); }

    public static void setUserId(String id) { log("setUserId", id); }

    public static void beginHawk() { log("beginHawk"); }

    public static void levelControl(int idx, int type, int method, String name) { log("levelControl", idx, type, method, name); }

    public static void endHawk() { log("endHawk"); }

    public static void disableOpts(int mask) { log("disableOpts", mask); }

    public static void setSDKVersion(int version) { log("setSDKVersion", version); }

    public static void setIMEI(long imei) { log("setIMEI", imei); }

    public static void setAndroidId(String id) { log("setAndroidId", id); }

    public static void setUUID(long high, long low) { log("setUUID", high, low); }

    public static void setFlashSz(long size) { log("setFlashSz", size); }

    public static void setHardwareInfo(String info) { log("setHardwareInfo", info); }

    public static void initCommitter(int randSeed, String mac, String imei, String pkgName, String buildStr, String manu,
            String model, String abi, String vendor, String renderer, String version, int buildInt, int cpuCore, int ram,
            int cpuFreq, int osLevel, int networkType) {
        log("initCommitter", randSeed, mac, imei, pkgName, buildStr, manu, model, abi, vendor, renderer, version, buildInt,
                cpuCore, ram, cpuFreq, osLevel, networkType);
    }

    public static void launchHawk(String pkgName, int randSeed, int hwBits, int osLevel) { log("launchHawk", pkgName, randSeed, hwBits, osLevel); }

    public static void postNTL(int idx, int value) { log("postNTL", idx, value); }

    public static void postNTL2(int idx, long value) { log("postNTL2", idx, value); }

    public static void enableLogPrint() { log("enableLogPrint"); }

    public static void enableTMode() { log("enableTMode"); }

    public static int checkDCLS(int memoryMb, int count, String[] parts) {
        log("checkDCLS", memoryMb, count, parts);
        return memoryMb < 2048 ? 1 : memoryMb < 4096 ? 2 : 3;
    }

    public static void postKVI(int idx, String key, int value) { log("postKVI", idx, key, value); }

    public static void postKVS(int idx, String key, String value) { log("postKVS", idx, key, value); }

    public static void postKVD(int idx, String key, double value) { log("postKVD", idx, key, value); }

    public static void postKVArrI(int idx, String key, int[] value) { log("postKVArrI", idx, key, value); }

    public static void postKVArrS(int idx, String key, String[] value) { log("postKVArrS", idx, key, value); }

    public static void postKVArrD(int idx, String key, double[] value) { log("postKVArrD", idx, key, value); }
}
