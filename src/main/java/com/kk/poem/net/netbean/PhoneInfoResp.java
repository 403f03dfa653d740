package com.kk.poem.net.netbean;

/**
 * Reply of the phone sign-in calls; data is a token or the text "true".
 */
public class PhoneInfoResp {
    private int status;
    private String message;
    /**
     * A String, so "true" must be compared as text.
     */
    private String data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
