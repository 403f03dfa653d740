package com.kk.kkads.util;

/**
 * A result code of an ad session (see AdSession) and the time it happened.
 */
public class AdError2 {
    public int code;
    public long timestamp;

    public AdError2(int code) {
        this.code = code;
        // Stamped when the result is made, and that is the time the report sends.
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "code=" + code + " timestamp=" + timestamp;
    }
}
