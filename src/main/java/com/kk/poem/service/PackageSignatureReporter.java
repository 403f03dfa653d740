/*
 * Records, under package_signature4, one string holding the package name, Logger3's debug flag and
 * the MD5 of each signing certificate paired with the value c.e returns for the package. When
 * there are no signatures, nothing is recorded.
 */
package com.kk.poem.service;

import android.content.Context;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.a.a.a.c;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.SignatureUtil;

/**
 * 上报应用包名及签名信息
 */
public class PackageSignatureReporter {

    public static void reportSignature(Context context) {
        String pkgName = context.getPackageName();
        Signature[] sigs = SignatureUtil.getSignatures(context, pkgName);
        if (null == sigs || sigs.length == 0) {
            return;
        }

        String installer = c.e(context, pkgName);

        StringBuilder info = new StringBuilder();
        info.append(pkgName);
        info.append("(Debug: ").append(Logger3.isDebug()).append(")");
        // A signature whose MD5 hex comes back empty is left out, so the string may hold only the
        // package name and debug flag.
        for (int i = 0; i < sigs.length; ++i) {
            String md5 = SignatureUtil.md5Hex(sigs[i].toByteArray());
            if (TextUtils.isEmpty(md5))
                continue;
            info.append(" [").append(md5).append(": ").append(installer).append("]");
        }

        ErrorLogger.record(context, "package_signature4", "package_info", info.toString());
    }
}
