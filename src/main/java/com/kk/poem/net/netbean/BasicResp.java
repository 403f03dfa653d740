package com.kk.poem.net.netbean;

/**
 * Common reply envelope. Gson fills data with whatever JSON the server sends there (a number arrives as
 * Double, an object as a Map), so callers that need a typed payload parse the body again.
 */
public class BasicResp {
    private int status;
    private String message;
    /**
     * The caller must cast by runtime type. A whole number such as 3 arrives as 3.0.
     */
    private Object data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
