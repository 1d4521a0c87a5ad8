// Stand-in for the WeChat SDK's web page object.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;

    @Override
    public String toString() {
        return webpageUrl;
    }
}
