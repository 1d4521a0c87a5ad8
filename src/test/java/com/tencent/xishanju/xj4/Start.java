package com.tencent.xishanju.xj4;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

// Starts the game as Android would: the host's part (a device with OpenGL ES 3.0, logs on stdout,
// the launcher intent), then prints what came of it. Run with: mvn -B test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("MainActivity is " + (activity.isFinishing() ? "finishing" : "running")
                + (request == null ? "" : ", waiting for " + String.join(", ", request.requestedPermissions)));
    }
}
