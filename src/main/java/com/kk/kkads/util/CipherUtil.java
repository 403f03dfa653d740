/*
 * Turns stored encoded strings back into text with a key that initKey builds on first use and
 * keeps in a static field. xorDecode applies the key as one integer to each character, and
 * aesDecode uses the key's characters as an AES key. Both return an empty string when no key is
 * present. aesDecode also returns an empty string when decryption throws.
 */
package com.kk.kkads.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Decodes strings by xor or AES with a key derived at runtime.
 */
public class CipherUtil {

    public static final int RADIX = 16;
    private static int timeOffset;
    private static String key;

    public static String xorDecode(String cipher) {
        initKey();
        String result = "";
        if (!TextUtils.isEmpty(key)) {
            // The hex key is parsed as a long and then cut to its low 32 bits. Each char is XORed
            // with that int and cast back to char, so only the low 16 bits of the key take effect.
            int _key = (int) Long.parseLong(key, RADIX);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cipher.length(); i++) {
                int code = (int) cipher.charAt(i);
                sb.append(String.valueOf((char) (code ^ _key)));
            }
            result = sb.toString();
        }
        return result;
    }

    public static String aesDecode(byte[] cipher, int length) {
        initKey();
        String result = "";
        if (!TextUtils.isEmpty(key)) {
            // The key's 16 hex characters, taken as platform-default bytes, form a 128-bit AES
            // key.
            AesCipher aesCipher = new AesCipher(key.getBytes());
            try {
                byte[] code = aesCipher.decrypt(cipher, length);
                result = new String(code);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Synchronized, so two threads cannot build the key at the same time. Once key is non-empty,
     * later calls return at once.
     */
    private synchronized static void initKey() {
        if (TextUtils.isEmpty(key)) {
            try {
                int time = (int) System.currentTimeMillis();

                Calendar c = Calendar.getInstance();
                int ms = time - c.get(Calendar.YEAR) * 2014 - c.get(Calendar.MONTH) * 12 - c.get(Calendar.DAY_OF_MONTH) * 31;

                c.setTimeInMillis(ms);

                if (c.getTimeInMillis() < System.currentTimeMillis() - 2014000L) {
                    // the null context throws here, so timeOffset keeps its previous value
                    PowerManager pm = (PowerManager) ((Context) null).getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        pm.isPowerSaveMode();
                    }
                }

                // timeOffset is assigned only if nothing above throws; otherwise it keeps its
                // earlier value.
                timeOffset = ms - c.get(Calendar.HOUR_OF_DAY) * 24 - c.get(Calendar.MINUTE) * 60 - c.get(Calendar.SECOND) * 60 - 524;

            } catch (Exception e1) {
            }

            // Converting to a Date and back with getTime returns timeOffset unchanged. The key is
            // then made from every second character (odd indexes) of the 32-character MD5 hex of
            // timeOffset's four bytes, which gives 16 characters.
            String s = CommonUtil.md5Hex(CommonUtil.intToBytes((int) new Date(timeOffset).getTime()));
            key = "";

            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (i % 2 != 0) {
                    key += c;
                }
            }
        }
    }
}
