/*
 * Holds the config read from the private file apm_cc, plus the device facts that Fetcher sends
 * with its request. isHawkEnabled first resets every flag to its default. It then reads the file's
 * first line and, only when parse accepts it, copies fields 0, 1, 2 and 13 into the statics that
 * the getters and the is...Enabled tests read. Field 0 is a bit set: bit 0 decides whether Hawk
 * runs and bits 1 to 4 switch on the other features. The device fields stay null until initCC
 * runs.
 */
package com.tencent.hawk.bridge;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// Config control: the line in the private file apm_cc holds 15 numbers split by ';'.
public class CC {
    public static boolean extEnabled = false;

    private static int switches = 0;
    /**
     * All bits are set until a config is read, and isHawkEnabled restores this value on every
     * call, including when the file is missing or refused.
     */
    private static int blockMask = 0xffffffff;
    private static int permissionFlag = 0;
    private static int fbCheckGray = 0;

    // device facts for Fetcher
    static String manu;
    static String model;
    static String abi;
    static String mac;
    static String ip;
    static int buildInt;
    static int sdkVersion;
    static int osLevel;

    public static void initCC(String manu, String model, String abi, String mac, String ip, int buildInt, int sdkVersion, int osLevel) {
        CC.manu = manu;
        CC.model = model;
        CC.abi = abi;
        CC.mac = mac;
        CC.ip = ip;
        CC.buildInt = buildInt;
        CC.sdkVersion = sdkVersion;
        CC.osLevel = osLevel;
    }

    // The fields of a config line, or null when it doesn't parse.
    static long[] parse(String line) {
        if (line == null) {
            return null;
        }

        // trim drops stray whitespace around the line. split discards trailing empty strings, so a
        // line ending in ';' or with empty last fields gives fewer than 15 parts and is refused.
        String[] parts = line.trim().split(";");
        if (parts.length != 15) {
            return null;
        }

        long[] fields = new long[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                // A field that isn't a whole number, such as a line of HTML, throws here and the
                // whole line is refused.
                fields[i] = Long.parseLong(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return fields;
    }

    public static boolean isHawkEnabled(Context ctx, String appId) {
        // Resetting first means a failed read leaves the defaults rather than the values from the
        // previous call.
        switches = 0;
        blockMask = 0xffffffff;
        permissionFlag = 0;
        fbCheckGray = 0;
        extEnabled = false;

        long[] fields = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.openFileInput("apm_cc")))) {
            fields = parse(reader.readLine());
        } catch (IOException e) {
            HawkLogger.i("no config for " + appId);
        }

        if (fields == null) {
            return false;
        }

        // The casts keep the low 32 bits. For example, fields[0] = 3 sets bits 0 and 1, so the
        // method returns true and extEnabled becomes true.
        switches = (int) fields[0];
        blockMask = (int) fields[1];
        permissionFlag = (int) fields[2];
        fbCheckGray = (int) fields[13];
        extEnabled = (switches & 2) != 0;

        return (switches & 1) != 0;
    }

    public static int getBlockMask() {
        return blockMask;
    }

    public static int getPermissionFlag() {
        return permissionFlag;
    }

    public static int getFBCheckGray() {
        return fbCheckGray;
    }

    public static boolean isFlashSzEnabled() {
        return (switches & 4) != 0;
    }

    public static boolean isHardwareEnabled() {
        return (switches & 8) != 0;
    }

    public static boolean isDeviceCLsEnabled() {
        return (switches & 16) != 0;
    }
}
