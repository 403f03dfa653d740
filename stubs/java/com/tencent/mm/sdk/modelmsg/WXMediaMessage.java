// Stand-in for the WeChat SDK's WXMediaMessage: the shared message with its media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message can carry: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
