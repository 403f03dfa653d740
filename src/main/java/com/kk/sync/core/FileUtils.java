package com.kk.sync.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.kk.b.a.store.SyncOps;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.SignatureUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers of the sync library: op names on the wire, the request signature, package
 * versions, files, and request ids.
 */
public class FileUtils {
    /**
     * Shared by every thread; the atomic increment gives each caller its own id without a lock.
     */
    private static final AtomicInteger lastId = new AtomicInteger();

    /** A request id that no earlier call returned. */
    public static int nextId() {
        // The counter starts at 0, so the first id is 1.
        return lastId.incrementAndGet();
    }

    /** "add", "update" or "delete" to the op; an unknown name throws IllegalArgumentException. */
    public static SyncOps.Op parseOp(String op) {
        // Locale.US keeps the case change independent of the device locale, whose rules (e.g. the
        // Turkish dotted i) could miss an enum name. A null op throws NullPointerException.
        return SyncOps.Op.valueOf(op.toUpperCase(Locale.US));
    }

    /**
     * The inverse of parseOp, so the result parses back to the same op.
     */
    public static String formatOp(SyncOps.Op op) {
        return op.name().toLowerCase(Locale.US);
    }

    /** The lower-case hex MD5 of the bytes. */
    public static String sign(byte[] data) {
        return SignatureUtil.md5Hex(data);
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // null when the package is not installed or the lookup fails.
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // 0 stands for a package that is not installed or can't be looked up.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Copies src over dst, creating dst's folders; false when src is missing or the copy fails. */
    public static boolean copyFile(String src, String dst) {
        File srcFile = new File(src);
        // Short-circuits in order: folders are made only for an existing src, and the copy runs
        // only once they exist.
        return srcFile.isFile() && createParentDirs(dst) && CommonUtils.copyFile(srcFile, new File(dst));
    }

    public static boolean createParentDirs(String path) {
        File parent = new File(path).getParentFile();
        // A bare file name has no parent folder and needs none; mkdirs is false when the folders
        // can't be made.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /** True when the file exists afterwards. */
    public static boolean createFile(String path) {
        File file = new File(path);
        // An existing file counts as success and is left untouched.
        if (file.isFile()) {
            return true;
        }
        try {
            return createParentDirs(path) && file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes files of dir, the oldest (or else the newest) first, until they take maxBytes at most. */
    public static void limitDirectorySize(String dir, long maxBytes, final boolean oldestFirst) {
        // null when dir is missing or not a directory; then nothing is deleted.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            // Only direct children are counted; the contents of a subfolder are not added up.
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int order = Long.compare(a.lastModified(), b.lastModified());
                return oldestFirst ? order : -order;
            }
        });
        // Stops once total is at most maxBytes. E.g. files of 4, 3 and 2 bytes with maxBytes 5:
        // only the first is deleted, leaving 5.
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
