/*
 * Records in a private SharedPreferences file whether each one-time guide has already been shown.
 * Each is...Shown method reads its flag with a default of false, and each mark...Shown method
 * stores true, so callers check the flag, show the guide, then mark it. The group-chat
 * notification flag is the only one that can be written either way, through setGroupChatNtf.
 * Writes use apply, so the disk write is asynchronous but later reads in the same process already
 * see the new value.
 */
package com.kk.poem.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 主要记录相应页面是否需要提示（只需提示一次）
 */
public class GuideSettings {
    /**
     * Every flag lives in this one preferences file; renaming it makes all guides read as not
     * shown again.
     */
    private static final String PREFS_NAME = "guide_view_config";

    /**
     * These strings are the stored keys; changing one resets only that guide, because its old
     * value is no longer read.
     */
    private static final String KEY_MAIN_BBS = "guide_main_bbs_name";
    private static final String KEY_ADD_READLIST = "guide_add_readlist_name";
    private static final String KEY_POEM_DETAIL = "guide_poem_detail_name";
    private static final String KEY_BBS_GROUP_CHAT = "guide_bbs_group_chat_name";
    private static final String KEY_FIRST_TIME_BBS = "guide_first_time_bbs_name";
    private static final String KEY_IM_MSG_RECEIVED = "im_msg_received_name";
    private static final String KEY_GROUP_CHAT_NTF = "group_chat_ntf_name";

    /***
     * 是否需要对群聊通知消息进行提示
     */
    public static void setGroupChatNtf(Context context, boolean isShow){
        // Unlike the mark methods, this stores whatever value is passed, so the flag can be turned
        // off again.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_GROUP_CHAT_NTF, isShow);
        editor.apply();
    }

    public static boolean isGroupChatNtfEnabled(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads false until setGroupChatNtf has stored true.
        return settings.getBoolean(KEY_GROUP_CHAT_NTF, false);
    }

    /**
     * 论坛社区
     */
    public static boolean isMainBbsShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False until markMainBbsShown runs; nothing here resets it afterwards.
        return settings.getBoolean(KEY_MAIN_BBS, false);
    }

    /**
     * Stores true only; there is no matching call here that clears it.
     */
    public static void markMainBbsShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_MAIN_BBS, true);
        editor.apply();
    }

    /**
     * 添加至收藏篇列表
     */
    public static boolean isAddReadlistShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False on a fresh install, so the readlist guide shows until it is marked.
        return settings.getBoolean(KEY_ADD_READLIST, false);
    }

    public static void markAddReadlistShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_ADD_READLIST, true);
        editor.apply();
    }

    /**
     * 诗句详情
     */
    public static boolean isPoemDetailShown(Context context) {
        // Same pattern: false until markPoemDetailShown stores true.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(KEY_POEM_DETAIL, false);
    }

    public static void markPoemDetailShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_POEM_DETAIL, true);
        editor.apply();
    }

    /*
        是否显示首次进入“论坛”页面
     */
    public static boolean isFirstTimeBbsShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False until markFirstTimeBbsShown runs.
        return settings.getBoolean(KEY_FIRST_TIME_BBS, false);
    }

    public static void markFirstTimeBbsShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_FIRST_TIME_BBS, true);
        editor.apply();
    }

    /*
        是否显示“论坛”页面的下方群聊入口
     */
    public static boolean isBbsGroupChatShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False until markBbsGroupChatShown runs.
        return settings.getBoolean(KEY_BBS_GROUP_CHAT, false);
    }

    public static void markBbsGroupChatShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_BBS_GROUP_CHAT, true);
        editor.apply();
    }

    /*
        是否显示有其他人发送消息
     */
    public static boolean isImMsgReceivedShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False until markImMsgReceivedShown runs.
        return settings.getBoolean(KEY_IM_MSG_RECEIVED, false);
    }

    public static void markImMsgReceivedShown(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_IM_MSG_RECEIVED, true);
        editor.apply();
    }
}
