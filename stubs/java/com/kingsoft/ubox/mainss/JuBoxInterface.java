// Stand-in for the JuBox screen-capture SDK's interface.
package com.kingsoft.ubox.mainss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface JuBoxInterface {
    void onCreate(Activity activity, String param, boolean flag);

    void startMediaProject();

    void setStartMediaProjectionResult(Intent data, int resultCode);

    void doScreenShot(String path);

    String getImei(Context context);
}
