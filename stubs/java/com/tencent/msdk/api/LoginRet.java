// Stand-in for MSDK's sign-in record.
package com.tencent.msdk.api;

public class LoginRet {
    public int platform;
}
