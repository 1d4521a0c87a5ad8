// Stand-in for the WeChat SDK's shared message.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * Takes only a web page, unlike the SDK's IMediaObject.
     */
    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public String toString() {
        return "WXMediaMessage " + title + " " + description + " " + mediaObject
                + " thumb " + (thumbData == null ? 0 : thumbData.length);
    }
}
