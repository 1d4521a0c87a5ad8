// Stand-in for MSDK's platforms, each with the package of its app.
package com.tencent.msdk.consts;

public enum EPlatform {
    ePlatform_Weixin("com.tencent.mm");

    public final String packageName;

    EPlatform(String packageName) {
        this.packageName = packageName;
    }
}
