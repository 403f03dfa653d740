package com.kk.poem.util;

import android.os.Build;

public class AbiChecker {

    /**
     * Whether the device can run native code built for the given ABI, such as "armeabi-v7a".
     */
    public static boolean supportsAbi(String abi) {
        // SUPPORTED_ABIS exists from API 21 on. Older devices report at most two ABIs.
        if (Build.VERSION.SDK_INT < 21) {
            // abi must not be null, since equals is called on it.
            return abi.equals(Build.CPU_ABI) || abi.equals(Build.CPU_ABI2);
        }
        for (String supported : Build.SUPPORTED_ABIS) {
            if (abi.equals(supported)) {
                return true;
            }
        }
        return false;
    }
}
