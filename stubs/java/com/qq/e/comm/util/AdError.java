// Stand-in for the GDT ad SDK's AdError: why no ad came.
package com.qq.e.comm.util;

public class AdError {
    /** The stand-ins never have an ad to give. */
    public static final int NO_AD = 5004;

    public final int errorCode;
    public final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
