/*
 * Gathers device identifiers and hardware figures from Android services, the app's preferences and
 * the /proc files. Each method answers on its own. Most of them turn a missing permission, an
 * unreadable file or a bad number into a fallback (null, 0 or Build.HARDWARE) instead of throwing.
 * procValue is the shared reader for "name: value" lines, and both getHardwareInfo and getMemory
 * parse its result.
 */
package com.tencent.hawk.bridge;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class DevPacket {

    // The device's IMEI, or null without READ_PHONE_STATE or without one.
    static String getImei(Context ctx) {
        if (ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * flag 0 returns 0 before any permission check. Otherwise non-digits are stripped, so
     * "35-2099" becomes 352099. A missing IMEI, an empty result or more digits than a long holds
     * all give 0.
     */
    public static long getIMEIUnderPermission(Context ctx, int flag) {
        if (flag == 0) {
            return 0;
        }

        String imei = getImei(ctx);
        String digits = imei == null ? "" : imei.replaceAll("[^0-9]", "");
        try {
            return digits.length() == 0 ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Made once and kept in the APMCfg preferences.
    public static Pair getUUID(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("APMCfg", Context.MODE_PRIVATE);
        String saved = sp.getString("apm_uuid", null);
        // The first call saves a random UUID and later calls rebuild that same one, so the pair
        // stays stable across starts until the app's data is cleared.
        UUID uuid = saved == null ? UUID.randomUUID() : UUID.fromString(saved);
        if (saved == null) {
            // commit writes synchronously, so the id is stored before the method returns.
            sp.edit().putString("apm_uuid", uuid.toString()).commit();
        }
        return new Pair(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    // Total bytes of the data partition.
    public static long GetFlashSz() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long happens before the multiply, so a large partition doesn't overflow int.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    // The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE.
    public static String getHardwareInfo() {
        String hardware = procValue("/proc/cpuinfo", "Hardware");
        return hardware == null ? Build.HARDWARE : hardware;
    }

    // Total RAM in MB, from the "MemTotal: <n> kB" line of /proc/meminfo; 0 when unknown.
    public static int getMemory() {
        String total = procValue("/proc/meminfo", "MemTotal");
        try {
            // For example, "MemTotal:  3882340 kB" gives the value "3882340 kB", whose first token
            // 3882340 divided by 1024 is 3791 MB.
            return total == null ? 0 : Integer.parseInt(total.split("\\s+")[0]) / 1024;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String procValue(String file, String name) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines with no name before the colon. The first matching line
                // wins and the reader is closed on return.
                if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            HawkLogger.e("read " + file + " fail");
        }
        return null;
    }
}
