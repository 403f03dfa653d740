package com.kk.poem.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.kk.kkads.util.CommonUtil;
import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.provider.DownloadDao;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by many screens: screen metrics, storage and files, device checks, the
 * distribution channel, and hand-offs to the browser and the dictionary app.
 */
public class CommonUtils {

    /** Manifest meta-data that holds the distribution channel. */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";
    /** Online parameter with the comma-separated hosts the web pages may load from. */
    private static final String WEBVIEW_WHITE_HOSTS_KEY = "webview_white_hosts";
    private static final String DICT_PACKAGE = "com.kk.dict";
    private static final String DICT_YXP_PACKAGE = "com.kk.dict.yxp";

    public static int dpToPx(Context context, float dp) {
        // The dp value is truncated to int before conversion, so 1.5dp converts as 1dp.
        return CommonUtil.dpToPx(context, (int) dp);
    }

    /**
     * Same result as dpToPx.
     */
    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Activity activity) {
        return CommonUtil.getScreenWidth(activity);
    }

    public static int getScreenHeight(Activity activity) {
        return CommonUtil.getScreenHeight(activity);
    }

    public static float getScreenDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Height of the system status bar in pixels, or 0 when the platform does not say.
     */
    public static int getStatusBarHeight(Activity activity) {
        // The dimension is looked up by name in the platform package. An id of 0 means it was not
        // found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Relative text such as "5 minutes ago"; times older than a week show as a date.
     */
    public static String formatRelativeTime(long millis, Context context) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatDate(long millis) {
        // A new format on each call, since SimpleDateFormat instances cannot be shared across
        // threads. Uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /**
     * For example 1536 bytes with one decimal gives "1.5KB".
     */
    public static String formatFileSize(long bytes, int decimals) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Stops at TB, so 2048 TB prints as "2048.0TB" with one decimal.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps '.' as the decimal separator whatever the device locale. With 0
        // decimals, 1536 bytes rounds to "2KB".
        return String.format(Locale.US, "%." + decimals + "f", size) + units[unit];
    }

    /**
     * True when the package may be downloaded now. Otherwise a toast says why: no writable
     * external storage, or not enough room for it.
     */
    public static boolean ensureDownloadSpace(Context context, String packageName) {
        // Storage is checked first so the toast names the right cause.
        if (!isExternalStorageMounted()) {
            Toast.makeText(context, R.string.sdcard_cannot_write, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!hasSpaceForPack(packageName, context)) {
            Toast.makeText(context, R.string.move_target_storage_not_enough, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The package is downloaded and then unpacked beside the download, so room for twice its
     * size is needed on the storage that holds the app's data.
     */
    public static boolean hasSpaceForPack(String packageName, Context context) {
        DownloadDao.DownloadInfo info = DownloadDao.findByName(context, packageName);
        // Cast before doubling, so the product is computed in long. A 30 MB package needs more
        // than 60 MB free.
        long needed = (long) info.resourceSize * 2;
        return getAvailableBytesAt(CacheDirProvider.getSdcardPath(context)) > needed;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Bytes this app may still write at the path; 0 when the path does not exist.
     */
    public static long getAvailableBytesAt(String path) {
        return new File(path).getUsableSpace();
    }

    public static long getDirectorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles gives null for a plain file or an unreadable directory. The path's own length
        // is then returned, and 0 for a missing path.
        if (files == null) {
            return dir.length();
        }
        for (File file : files) {
            size += file.isDirectory() ? getDirectorySize(file) : file.length();
        }
        return size;
    }

    /**
     * Copies everything under src into dst, creating dst as needed. Returns false as soon as
     * one file fails.
     */
    public static boolean copyDirectory(String src, String dst) {
        File srcDir = new File(src);
        File dstDir = new File(dst);
        // An existing dst is reused. Files with the same name in it are overwritten.
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            return false;
        }
        File[] files = srcDir.listFiles();
        // A src that is missing or not a directory counts as an empty copy and succeeds.
        if (files == null) {
            return true;
        }
        for (File file : files) {
            File target = new File(dstDir, file.getName());
            if (file.isDirectory()) {
                if (!copyDirectory(file.getPath(), target.getPath())) {
                    // Files copied before a failure stay in dst.
                    return false;
                }
            } else if (!copyFile(file, target)) {
                return false;
            }
        }
        return true;
    }

    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing dst file is truncated before writing.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            // Frame 0 is this method, so the log shows this file and line. The same pattern is
            // used in the other catch blocks.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    public static void deleteRecursively(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        // Children are removed first, since a directory that still has entries cannot be deleted.
        file.delete();
    }

    /**
     * Meizu (Flyme) builds from KitKat on, which have their own translucent status bar.
     */
    public static boolean isMeizuKitKatOrLater() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isMiui5OrLater() {
        return getMiuiVersion() >= 5;
    }

    public static boolean isMiui6OrLater() {
        return getMiuiVersion() >= 6;
    }

    /**
     * The MIUI major version from ro.miui.ui.version.name ("V5", "V6", ...), or 0 when the
     * device does not run MIUI.
     */
    private static int getMiuiVersion() {
        try {
            // SystemProperties is reached by reflection. Any failure here, as well as a suffix
            // that is not a number, ends in 0.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            // The "" default for an unset property fails the length check below, giving 0.
            String name = (String) get.invoke(null, "ro.miui.ui.version.name", "");
            // "V6" gives 6 and "V10" gives 10.
            if (name != null && name.length() > 1 && name.charAt(0) == 'V') {
                return Integer.parseInt(name.substring(1));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The distribution channel from the manifest meta-data UMENG_CHANNEL, or "" when it is
     * missing.
     */
    public static String getChannelName(Context context) {
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // A value that is missing, or is not a string, reads as "".
                channel = info.metaData.getString(CHANNEL_KEY, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }
        return channel;
    }

    /**
     * True in the app's main process, whose name is the package name; false in its other
     * processes (push services).
     */
    public static boolean isMainProcessRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list, or no entry for this pid, counts as not the main process.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE keeps the list from being capped.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // Only the class name is compared, not the package.
                if (className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String md5Hex(byte[] data) {
        return SignatureUtil.md5Hex(data);
    }

    public static int httpGetText(String url, Holder<String> content) {
        return HttpHelper.fetchText(url, content);
    }

    public static void saveBitmapAsPng(Bitmap bitmap, String path) {
        ScreenCapture.saveBitmap(bitmap, path);
    }

    /**
     * Reads a text asset as UTF-8; null when it cannot be read.
     */
    public static String readAssetText(Context context, String asset) {
        InputStream in = null;
        try {
            in = context.getAssets().open(asset);
            // Decoded as UTF-8 whatever the platform's default charset.
            return new String(HttpPostUtil.readAll(in), "UTF-8");
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    public static String readAssetFile(Context context, String asset) {
        // Same as readAssetText.
        return readAssetText(context, asset);
    }

    /**
     * JPEG bytes of the bitmap, lowering the quality step by step until they fit in maxKb
     * kilobytes (or the lowest quality is reached). The bitmap is recycled when asked.
     */
    public static byte[] compressBitmapUnderKb(Bitmap bitmap, float maxKb, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality runs 100, 90, ... down to 10, so there are at most ten compressions. With maxKb
        // 32 the limit is 32768 bytes. The result can still exceed it at quality 10.
        while (out.size() > maxKb * 1024 && quality > 10) {
            // Only the last compression is kept.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (recycle) {
            // Recycled only after compressing, and the caller must not use the bitmap afterwards.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * Scales the bitmap down so that its longer side is at most maxSide; a smaller bitmap comes back
     * as a copy, since callers recycle the result (ScreenCapture's source is the view's drawing
     * cache); null comes back as null.
     */
    public static Bitmap scaleBitmapToMaxSide(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSide) {
            return bitmap.copy(bitmap.getConfig(), true);
        }
        // A 2000x1000 bitmap with maxSide 1000 scales by 0.5 to 1000x500. The max(1, ...) keeps a
        // very thin side from rounding to 0, which createScaledBitmap rejects.
        float scale = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }
    }

    public static void sleepMillis(long millis) {
        SystemClock.sleep(millis);
    }

    /**
     * The code of the first character, which is the _id of its row in the summary table.
     */
    public static int firstCharCode(String text) {
        // Only the first UTF-16 unit is used, so "一" gives 19968. Empty text throws.
        return text.charAt(0);
    }

    /**
     * Host suffixes the web pages may load from; an empty list lets every host through.
     */
    public static List<String> getWebviewWhiteHosts(Context context) {
        List<String> hosts = new ArrayList<String>();
        // An empty or absent parameter leaves the list empty.
        String value = OnlineConfigAgent.getInstance().getConfigParams(context, WEBVIEW_WHITE_HOSTS_KEY);
        if (!TextUtils.isEmpty(value)) {
            for (String host : value.split(",")) {
                // Blank entries are skipped, so "a.com, ,b.com" gives a.com and b.com.
                if (!TextUtils.isEmpty(host.trim())) {
                    hosts.add(host.trim());
                }
            }
        }
        return hosts;
    }

    /**
     * The file behind a picked image: the path of a file uri, or the data column of a media
     * uri; null when there is none.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        // File uris are answered directly, without a query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            // Only the first row is read. Its data column may itself be null.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Favourites sync runs through the community account, so it is offered only while the
     * community is switched on in the settings.
     */
    public static boolean isSyncEnabled(Context context) {
        return CacheDirProvider.isOpenBbs(context);
    }

    public static boolean isDictInstalled(Context context) {
        return isPackageInstalled(context, DICT_PACKAGE);
    }

    /**
     * Current enough means the installed app answers a character lookup.
     */
    public static boolean isDictAppUpToDate(Context context) {
        return canLookUp(context, DICT_PACKAGE);
    }

    public static void openDictActivity(Context context, String character) {
        lookUp(context, DICT_PACKAGE, character);
    }

    public static boolean isDictYxpInstalled(Context context) {
        return isPackageInstalled(context, DICT_YXP_PACKAGE);
    }

    public static boolean isDictYxpUpToDate(Context context) {
        return canLookUp(context, DICT_YXP_PACKAGE);
    }

    public static void openDictYxpActivity(Context context, String character) {
        lookUp(context, DICT_YXP_PACKAGE, character);
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Intent lookUpIntent(String packageName, String character) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        // Limited to this package, so no other app's search activity can answer.
        intent.setPackage(packageName);
        intent.putExtra(SearchManager.QUERY, character);
        return intent;
    }

    private static boolean canLookUp(Context context, String packageName) {
        // The empty query only tests whether that package has an activity for ACTION_SEARCH.
        return context.getPackageManager().resolveActivity(lookUpIntent(packageName, ""), 0) != null;
    }

    private static void lookUp(Context context, String packageName, String character) {
        Intent intent = lookUpIntent(packageName, character);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ActivityNotFoundException is not caught here. canLookUp tells beforehand whether an
        // activity answers.
        context.startActivity(intent);
    }
}
