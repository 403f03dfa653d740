// Stand-in for Umeng push's message: its id, the custom payload, and the title and text that the
// service shows for a notification message.
package com.umeng.message.entity;

public class UMessage {
    public String message_id;
    public String custom;
    public String title;
    public String text;
}
