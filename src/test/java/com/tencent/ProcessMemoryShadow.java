package com.tencent;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;

// The host's part: Robolectric's ActivityManager answers no process memory (null); this one answers
// the figures a test sets, for every process asked. Registered in robolectric.properties.
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
    public static Debug.MemoryInfo memory = new Debug.MemoryInfo();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        Arrays.fill(infos, memory);
        return infos;
    }
}
