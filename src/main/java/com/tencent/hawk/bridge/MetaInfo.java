/*
 * Collects a snapshot of device, app and network facts into static fields that start as "NA" or 0.
 * initMetaCtx fills them, and the getters and toMsg only read them. initMetaCtx fills the fields
 * in order inside one try. An exception part way keeps the facts read so far, leaves the rest at
 * their earlier values and sets initSuccessed to false.
 */
package com.tencent.hawk.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.Random;

public class MetaInfo {
    private static final String NA = "NA";

    // drawn once per start
    private static final int randSeed = new Random().nextInt(Integer.MAX_VALUE);

    private static boolean initSuccessed = false;
    private static String manu = NA;
    private static String model = NA;
    private static String abi = NA;
    private static String macAddr = NA;
    private static String ipAddr = NA;
    private static String pkgName = NA;
    private static String buildStr = NA;
    private static String imei = NA;
    private static int buildInt;
    private static int osLevel;
    private static int cpuCore;
    private static int ram;
    private static int cpuFreq;
    private static int networkType;

    public static void initMetaCtx(Context ctx) {
        try {
            manu = Build.MANUFACTURER;
            model = Build.MODEL;
            // SUPPORTED_ABIS exists from API 21, while older devices only report the single
            // CPU_ABI. The first entry of the array is the one kept.
            String[] abis = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS : new String[] {Build.CPU_ABI};
            abi = abis.length > 0 ? abis[0] : NA;
            osLevel = Build.VERSION.SDK_INT;

            WifiInfo wifi = ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            int ip = wifi == null ? 0 : wifi.getIpAddress();
            macAddr = wifi == null || wifi.getMacAddress() == null ? NA : wifi.getMacAddress();
            // getIpAddress holds the first address byte in the lowest bits, so the bytes are
            // printed from the low end. For example, 0x0100A8C0 prints as 192.168.0.1. The >>>
            // keeps the top byte from turning negative, and 0 means no address, giving NA.
            ipAddr = ip == 0 ? NA : String.format(Locale.ENGLISH, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >>> 24));

            pkgName = ctx.getPackageName();
            // A missing package throws NameNotFoundException, which the outer catch turns into a
            // failed init.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkgName, 0);
            buildInt = pi.versionCode;
            buildStr = pi.versionName == null ? NA : pi.versionName;

            cpuCore = Runtime.getRuntime().availableProcessors();
            ram = DevPacket.getMemory();
            // Resetting here means the maximum covers this scan only. For example, cores reading
            // 1800000 and 2400000 give 2400000. A core whose file is missing or unreadable is
            // skipped.
            cpuFreq = 0;
            for (int i = 0; i < cpuCore; i++) {
                try (BufferedReader r = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"))) {
                    cpuFreq = Math.max(cpuFreq, Integer.parseInt(r.readLine().trim()));
                } catch (Exception e) {
                    // no frequency for this core
                }
            }

            NetworkInfo net = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // The result is 0 when offline, 1 on Wi-Fi and 2 for any other connected type.
            networkType = net == null || !net.isConnected() ? 0 : net.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;

            String id = DevPacket.getImei(ctx);
            imei = id == null ? NA : id;
            // Set only after every step above has run.
            initSuccessed = true;
        } catch (Exception e) {
            HawkLogger.e("init meta info fail: " + e);
            initSuccessed = false;
        }
    }

    public static boolean isInitSuccessed() {
        return initSuccessed;
    }

    // the iTools AVM emulator
    public static boolean isAvm() {
        // True when either name contains the marker. String.valueOf turns a null name into "null",
        // so contains never runs on null.
        return String.valueOf(Build.MODEL).contains("iToolsAVM") || String.valueOf(Build.PRODUCT).contains("iToolsAVM");
    }

    public static String toMsg() {
        // Gives one line of space-separated name:value pairs, and fields never filled show NA or
        // 0.
        return "manu:" + manu + " model:" + model + " abi:" + abi + " mac:" + macAddr + " ip:" + ipAddr
                + " pkg:" + pkgName + " build:" + buildInt + "/" + buildStr + " os:" + osLevel + " seed:" + randSeed
                + " cores:" + cpuCore + " ram:" + ram + " freq:" + cpuFreq + " net:" + networkType + " imei:" + imei;
    }

    public static String getManu() { return manu; }

    public static String getModel() { return model; }

    public static String getAbi() { return abi; }

    public static String getMacAddr() { return macAddr; }

    public static String getIpAddr() { return ipAddr; }

    public static String getPkgName() { return pkgName; }

    public static String getBuildStr() { return buildStr; }

    public static String getImei() { return imei; }

    public static int getBuildInt() { return buildInt; }

    public static int getOsLevel() { return osLevel; }

    /**
     * The value is drawn once when the class loads and lies from 0 to Integer.MAX_VALUE - 1, so it
     * is never negative.
     */
    public static int getRandSeed() { return randSeed; }

    public static int getCpuCore() { return cpuCore; }

    public static int getRam() { return ram; }

    public static int getCpuFreq() { return cpuFreq; }

    public static int getNetworkType() { return networkType; }
}
