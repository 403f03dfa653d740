// Stand-in for the Weibo SDK's TextObject: the text of a share (field n = text).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String n;
}
