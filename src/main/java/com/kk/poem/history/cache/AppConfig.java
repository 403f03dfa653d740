package com.kk.poem.history.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide flags and group states shared by the BBS and group-chat screens; nothing here is
 * persisted.
 */
public class AppConfig {

    /**
     * Set when the app is opened from an IM push; BBSMainFragment then opens the group-chat tab
     * once and clears it.
     */
    public static boolean openGroupChatTab;

    /**
     * These flags all start false in every new process.
     */
    public static boolean groupChatFlag;

    public static boolean groupChatNtfEnabled;

    public static boolean imMsgReceivedShown;

    public static boolean bbsGroupChatEnabled;

    /**
     * Group id to join state: 0 means a join is pending, -1 means the user quit.
     */
    public static Map<String, Integer> groupStatus = new HashMap<String, Integer>();

    /**
     * Group id to the user's role in that group.
     */
    public static Map<String, Integer> groupRoles = new HashMap<String, Integer>();
}
