/*
 * Helpers for package signatures and digests. getSignatures reads the signatures of an installed
 * package through PackageManager, and md5Hex turns a byte array into a lowercase hex MD5 string.
 * Both report failures to ErrorLogger and return null.
 */
package com.kk.poem.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;

import java.security.MessageDigest;

public class SignatureUtil {

    /**
     * The input is hashed with MD5 before being hex-encoded, and the result is always 32 lowercase
     * hex characters. It returns null only when the digest cannot be made.
     */
    public static String md5Hex(byte[] digest) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(digest);
            digest = md.digest();
            char str[] = new char[digest.length * 2];
            int k = 0;
            for (int i = 0; i < digest.length; i++) {
                byte byte0 = digest[i];
                // The shift binds tighter than the mask, and the mask removes sign extension: for
                // byte -1, (-1 >>> 4) & 0xf is 15, so both digits are 'f'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            ErrorLogger.report(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
        }

        return null;
    }


    /**
     * Returns null for an empty package name or a package that is not installed; otherwise returns
     * the array from PackageInfo.
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        Signature[] signs = null;

        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo;
            try {
                pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (null != pkgInfo)
                    signs = pkgInfo.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
                ErrorLogger.report(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
            }
        }

        return signs;
    }
}
