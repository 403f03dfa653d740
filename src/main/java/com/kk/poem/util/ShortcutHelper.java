/*
 * Asks the launcher to remove home-screen shortcuts that bear this app's name and open the
 * activities listed in a fixed map. For each map entry it builds the launch intent the shortcut
 * would hold and sends the launcher's UNINSTALL_SHORTCUT broadcast with that intent and the app
 * name. One broadcast goes out per entry, and HashMap gives no fixed order for them.
 */
package com.kk.poem.util;

import android.content.Context;
import android.content.Intent;

import com.kk.poem.R;

import java.util.HashMap;
import java.util.Set;

public class ShortcutHelper {
    /**
     * Keys are package names and values are activity class names; each pair becomes the target
     * intent of one removal broadcast.
     */
    private static final HashMap<String, String> activityMap = new HashMap<String, String>();

    static {
        activityMap.put("com.kk.poem.ts300", "com.kk.poem.activity.ShortCutActivity");
        activityMap.put("com.kk.poem.gs300", "com.kk.poem.activity.ShortCutActivity");
        activityMap.put("com.kk.poem.sc300", "com.kk.poem.activity.ShortCutActivity");
        activityMap.put("com.kk.poem.czbbgs", "com.kk.poem.activity.ShortCutActivity");
        activityMap.put("com.kk.poem.gzbbgs", "com.kk.poem.activity.ShortCutActivity");
        activityMap.put("com.kk.poem.xxbbgs", "com.kk.poem.activity.ShortCutActivity");
        activityMap.put("com.kk.poem.wyw", "com.kk.poem.activity.ShortCutActivity");
        activityMap.put("com.kk.poem.djhjcpx", "com.kk.poem.activity.ShortCutActivity");
    }

    public static void removeShortcuts(Context context) {
        Set<String> set = activityMap.keySet();
        for (String packName : set) {
            // A MAIN action with the LAUNCHER category, matching the kind of intent a launcher
            // shortcut carries.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(packName, activityMap.get(packName));
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent removeShortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // 移除快捷方式名称
            removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
            // 意图
            removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // 发送广播以删除快捷方式
            context.sendBroadcast(removeShortcutIntent);
        }

    }
}
