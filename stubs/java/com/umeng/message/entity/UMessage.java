// Stand-in for Umeng push's message: its id and the custom payload.
package com.umeng.message.entity;

public class UMessage {
    public String message_id;
    public String custom;
}
