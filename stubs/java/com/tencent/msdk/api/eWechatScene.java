// Stand-in for MSDK's WeChat share scenes.
package com.tencent.msdk.api;

public enum eWechatScene {
    WechatScene_Session,
    WechatScene_Timeline
}
