// Stand-in for the Weibo SDK's WeiboMultiMessage (obfuscated i): a share of text and image
// (a = textObject, b = imageObject).
package com.sina.weibo.sdk.api;

public class i {
    public TextObject a;
    public ImageObject b;
}
