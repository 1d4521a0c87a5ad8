/*
 * Forwards typed key-value pairs to the native side and gives each key a small index that stays
 * fixed until the map is cleared. Either clear method resets the numbering, so the next key seen
 * gets 0 again.
 */
package com.tencent.hawk.bridge;

import java.util.HashMap;
import java.util.Map;

public class ExtMsg {

    // Each key gets an index the first time it is seen in the current level: 0, 1, ...
    private static final Map<String, Integer> idxMap = new HashMap<String, Integer>();

    public static void initExtMsg() {
        idxMap.clear();
    }

    public static void cleanIdxMap() {
        idxMap.clear();
    }

    /**
     * The index is the map's size when the key is first seen, so keys number 0, 1, 2 in order of
     * first use. A repeated key reuses its index whatever the type of its value.
     */
    private static int idx(String k) {
        Integer i = idxMap.get(k);
        if (i == null) {
            i = idxMap.size();
            idxMap.put(k, i);
        }
        return i;
    }

    public static void putKVI(String k, int v) {
        HawkNative.postKVI(idx(k), k, v);
    }

    public static void putKVS(String k, String v) {
        HawkNative.postKVS(idx(k), k, v);
    }

    public static void putKVD(String k, double v) {
        HawkNative.postKVD(idx(k), k, v);
    }

    public static void putKVArrI(String k, int[] v) {
        HawkNative.postKVArrI(idx(k), k, v);
    }

    public static void putKVArrS(String k, JArrS v) {
        // The list is copied to a String[] for the native call, and a null list throws here.
        HawkNative.postKVArrS(idx(k), k, v.toArray(new String[0]));
    }

    public static void putKVArrD(String k, double[] v) {
        HawkNative.postKVArrD(idx(k), k, v);
    }
}
