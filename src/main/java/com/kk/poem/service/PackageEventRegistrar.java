/*
 * Listens on the local broadcast bus for the end of resource-package downloads and deletions. It
 * shows a toast naming the finished package, and when the full poem database package changes it
 * closes the shared PoemRepository. A single receiver is held in a static field, and
 * registerReceiver4 must run before unregisterReceiver4 has anything to remove. Only broadcasts
 * sent through LocalBroadcastManager in this process reach the receiver.
 */
package com.kk.poem.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.CommonUtils;

public class PackageEventRegistrar {

    /**
     * Set on each registerReceiver4 call and never cleared, so unregisterReceiver4 can remove only
     * the receiver from the most recent registration.
     */
    private static PackageEventReceiver sReceiver;


    /**
     * Registers through LocalBroadcastManager, so system-wide broadcasts that use the same action
     * strings are not delivered to this receiver.
     */
    public static void registerReceiver4(Context context) {

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.kk.poem.action.broadcast_download_finished");
        filter.addAction("com.kk.poem.action.broadcast_delete_finished");

        sReceiver = new PackageEventReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(sReceiver, filter);
    }

    public static void unregisterReceiver4(Context context) {
        if (sReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(sReceiver);
        }
    }

    /**
     * Dispatches first on the action, then on whether the download was an upgrade or a first
     * download, then on the resource name.
     */
    private static class PackageEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.kk.poem.action.broadcast_download_finished")) {
                boolean downloadResult = intent.getBooleanExtra("param_download_result", false);
                // A failed download, or one that finishes while external storage is not mounted,
                // is ignored and shows no toast.
                if(downloadResult && CommonUtils.isExternalStorageMounted()) {
                    // The background flag defaults to true, so a toast appears only when the
                    // sender explicitly passes false.
                    boolean downloadBackground = intent.getBooleanExtra("param_download_background", true);
                    if(!downloadBackground) {
                        String resource = intent.getStringExtra("param_download_resname");
                        // The upgrade flag defaults to false, so a missing flag is treated as a
                        // first download.
                        boolean upgrade = intent.getBooleanExtra("param_download_upgrade", false);
                        if (upgrade) {
                            if (resource.equals("poem_zhujie")) {
                                Toast.makeText(context, R.string.zhujie_upgrade_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("poem_yiwen")) {
                                Toast.makeText(context, R.string.yiwen_upgrade_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("poem_shangxi")) {
                                Toast.makeText(context, R.string.shangxi_upgrade_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("poem_zuozhe")) {
                                Toast.makeText(context, R.string.zuozhe_upgrade_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("poem_full")) {
                                //刷新诗词资料库
                                PoemRepository.getInstance().close();
                                // The repository is closed before the toast and the refresh
                                // broadcast, so it is already closed when listeners receive that
                                // broadcast.
                                Toast.makeText(context, R.string.poem_full_upgrade_finish, Toast.LENGTH_SHORT).show();

                                Intent refreshIntent = new Intent("com.kk.poem.action.broadcast_functionpackage_poem_full_download_finish");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
                            } else if (resource.equals("font_SentyZHAO") || resource.equals("font_ruifs")
                                    || resource.equals("font_ruikt") || resource.equals("font_ruinb")
                                    || resource.equals("font_ruiyt") || resource.equals("font_ksj")
                                    || resource.equals("font_hwzs")) {
                                // 字体包升级完成不做提示
                            } else {

                                // Font packages are matched above and show no toast, so only names
                                // outside every listed resource reach this call.
                                Logger3.handleUnknownResource(resource);
                            }
                        } else {

                            // On the first-download path, unlike the upgrade path, each font
                            // package gets its own toast.
                            if (resource.equals("poem_zhujie")) {
                                Toast.makeText(context, R.string.zhujie_download_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("poem_yiwen")) {
                                Toast.makeText(context, R.string.yiwen_download_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("poem_shangxi")) {
                                Toast.makeText(context, R.string.shangxi_download_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("poem_zuozhe")) {
                                Toast.makeText(context, R.string.zuozhe_download_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("poem_full")) {
                                //刷新诗词资料库
                                PoemRepository.getInstance().close();
                                Toast.makeText(context, R.string.poem_full_download_finish, Toast.LENGTH_SHORT).show();

                                Intent refreshIntent = new Intent("com.kk.poem.action.broadcast_functionpackage_poem_full_download_finish");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);
                            } else if (resource.equals("font_SentyZHAO")) {
                                Toast.makeText(context, R.string.font_sentyzhao_download_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("font_ruifs")) {
                                Toast.makeText(context, R.string.font_ruifs_download_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("font_ruikt")) {
                                Toast.makeText(context, R.string.font_ruikt_download_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("font_ruinb")) {
                                Toast.makeText(context, R.string.font_ruinb_download_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("font_ruiyt")) {
                                Toast.makeText(context, R.string.font_ruiyt_download_finish, Toast.LENGTH_SHORT).show();
                            } else if (resource.equals("font_ksj")) {
                                // The resource font_ksj maps to the string resource
                                // font_ybks_download_finish.
                                Toast.makeText(context, R.string.font_ybks_download_finish, Toast.LENGTH_SHORT).show();
                            } else if(resource.equals("font_hwzs")) {
                                Toast.makeText(context, R.string.font_hwzs_download_finish, Toast.LENGTH_SHORT).show();
                            }else {

                                Logger3.handleUnknownResource(resource);
                            }
                        }
                    }
                }
            } else if(action.equals("com.kk.poem.action.broadcast_delete_finished")) {
                // The delete broadcast uses a different key from the download one: the resource
                // name comes from param_delete_param.
                String resource = intent.getStringExtra("param_delete_param");
                boolean deleteResult = intent.getBooleanExtra("param_delete_result", false);
                if(deleteResult) {
                    if (resource.equals("poem_full")) {
                        //刷新诗词资料库
                        PoemRepository.getInstance().close();
                    }
                }
                // This toast is shown for every delete broadcast, whatever the result flag says,
                // while the repository is closed only when poem_full is deleted successfully.
                Toast.makeText(context, R.string.package_delete_succ, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
