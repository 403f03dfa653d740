/*
 * Downloads an APK through the system DownloadManager and hands the finished file to an installer.
 * It falls back to the browser when the download provider is disabled or rejects the URL. One
 * static receiver handles two broadcasts. The first is the app's own download request, which
 * carries the URL and enqueues a job whose id is kept in the receiver's set. The second is the
 * system's download-complete broadcast, which queries those ids and installs each successful file.
 * register must run before a request is sent, and the id set belongs to the receiver instance, so
 * each register starts with none tracked.
 */
package com.kk.poem.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.apk.installer.helper.AdviceInstaller;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ApkDownloadManager {
    private static final String downloadsPackage = "com.android.providers.downloads";

    /**
     * Static so that unregister can reach the instance register created; null while nothing is
     * registered.
     */
    private static DownloadReceiver receiver;

    private static class DownloadReceiver extends BroadcastReceiver {
        /**
         * Ids enqueued by this receiver that have not yet appeared in a completion query; only
         * these ids are queried when a download finishes.
         */
        private Set<Long> downloadIds = new HashSet<Long>();

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.poem.action_broadcast_download_file")) {
                String downloadUrl = intent.getStringExtra("param_download_url");
                if (TextUtils.isEmpty(downloadUrl)) {
                    return;
                }
                // Stays 0, which equals COMPONENT_ENABLED_STATE_DEFAULT, if the lookup throws, so
                // a failed lookup still takes the DownloadManager path.
                int downloadsState = 0;
                try {
                    downloadsState =
                            context.getPackageManager().getApplicationEnabledSetting(
                                    downloadsPackage);
                } catch (Exception e) {
                    // The first frame of a fresh Throwable is this method, so its file name and
                    // line number form the log location.
                    StackTraceElement st = new Throwable().getStackTrace()[0];
                    ErrorLogger.logError(st.getFileName() + ":" + st.getLineNumber(), e.toString());
                }
                
                // Fall back to the browser when the system download provider is disabled.
                if (downloadsState != 0 && downloadsState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    // Example: COMPONENT_ENABLED_STATE_DISABLED (2) lands here, while DEFAULT (0)
                    // and ENABLED (1) go on to DownloadManager.
                    CommonUtils.openUrlInBrowser(context, downloadUrl);
                } else {
                    try {
                        // Every download uses this one fixed path under the cache directory, so
                        // any earlier copy is deleted first to leave the destination free for this
                        // download.
                        String apkName = AppState.cacheDir + "download/App.apk";
                        File file = new File(apkName);
                        if (file.exists()) {
                            file.delete();
                        }
                        DownloadManager downloadManager = (DownloadManager) (context.getSystemService(Context.DOWNLOAD_SERVICE));
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                        request.setTitle("App.apk");
                        request.setDestinationUri(Uri.fromFile(file));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                | DownloadManager.Request.NETWORK_MOBILE);
                        request.setAllowedOverRoaming(false);
                        request.setVisibleInDownloadsUi(true);
                        long downloadId = downloadManager.enqueue(request);
                        // Keeping the id lets the completion branch query only downloads started
                        // by this receiver.
                        downloadIds.add(downloadId);
                    } catch (IllegalArgumentException e) {
                        // DownloadManager.Request rejects URIs that are not HTTP or HTTPS with
                        // IllegalArgumentException, and the browser then gets the URL instead.
                        CommonUtils.openUrlInBrowser(context, downloadUrl);
                        StackTraceElement st = new Throwable().getStackTrace()[0];
                        ErrorLogger.logError(st.getFileName() + ":" + st.getLineNumber(), e.toString());
                    }
                }
            } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                        Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                // The query filter takes a primitive long array, so the boxed ids are copied over
                // one by one.
                Long[] longIds = downloadIds.toArray(new Long[0]);
                long[] ids = new long[longIds.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = longIds[i];
                }
                query.setFilterById(ids);
                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        final int idIdx = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
                        final int statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        final int localFileIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        do {
                            long downId = cursor.getLong(idIdx);
                            // Each returned id leaves the set whatever its status, so a row is
                            // handled at most once; only rows with STATUS_SUCCESSFUL are
                            // installed.
                            downloadIds.remove(downId);
                            if (cursor.getInt(statusIdx) == DownloadManager.STATUS_SUCCESSFUL) {
                                String localName = cursor.getString(localFileIdx);
                                File localFile = new File(localName);
                                // Marks the file for deletion when the VM exits; the installer is
                                // handed the file right away.
                                localFile.deleteOnExit();
                                AdviceInstaller.install(context, localFile);
                                ErrorLogger.logEvent(context, "apk_install");
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    StackTraceElement st = new Throwable().getStackTrace()[0];
                    ErrorLogger.logError(st.getFileName() + ":" + st.getLineNumber(), e.toString());
                } finally {
                    // The cursor is closed even when the query or the install throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    public static void register(Context context) {
        receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.poem.action_broadcast_download_file");
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33, each registration must say whether other apps may send to it. The app's own
        // request action stays private. The completion broadcast comes from the system download
        // provider, so it is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver,
                    new IntentFilter("com.kk.poem.action_broadcast_download_file"),
                    Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED);
        } else {
            // Before API 33, one filter holding both actions covers the same two broadcasts.
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            // A single unregister call removes the receiver from every filter it was registered
            // with, including both API 33 registrations.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
