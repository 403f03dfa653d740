/*
 * Static helpers for screen size, dp-to-pixel conversion, a statistics id from a bundled library,
 * and MD5 hashing to lowercase hex. intToBytes gives the byte form of an int that CipherUtil
 * hashes.
 */
package com.kk.kkads.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {

    public static int getScreenWidth(Activity context) {
        return context.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Activity context) {
        return context.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * The float result is truncated toward zero. For example, at density 1.5, 10 dp gives 15 px
     * and 3 dp gives 4 px (4.5 cut down).
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics()
        );
    }

    public static String getStatisticsId(Context context) {
        return com.yy.hiidostatis.a.b.a().d(context);
    }

    public static String md5(String string) {
        // Uses the platform default charset to turn the string into bytes.
        return md5Hex(string.getBytes());
    }

    public static String md5Hex(byte[] srcBuf) {
        final char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
                'd', 'e', 'f'};

        char[] destCharBuf = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            digest.update(srcBuf);

            byte[] destBuf = digest.digest();

            destCharBuf = new char[destBuf.length * 2];
            int base = 0;

            for (int i = 0; i < destBuf.length; i++) {
                byte byte0 = destBuf[i];
                // Each digest byte becomes two hex digits, high nibble first. The mask after the
                // shift drops the sign-extended bits, so byte 0xAB gives 'a' then 'b', and the
                // result is always 32 characters long.
                destCharBuf[base++] = hex[byte0 >>> 4 & 0xf];
                destCharBuf[base++] = hex[byte0 & 0xf];
            }

            return new String(destCharBuf);

        } catch (NoSuchAlgorithmException e) {
            // Returns null only if no MD5 implementation is available.
            return null;
        }
    }
    /**
     * The output is little-endian, with src[0] holding the lowest byte; for example, 0x01020304
     * gives 04 03 02 01.
     */
    public static byte[] intToBytes(int value)
    {
        byte[] src = new byte[4];
        for (int i = 3; i >= 0; i--) {
            src[i] = (byte) (value >> i * 8);
        }
        return src;
    }
}
