/*
 * Central constants for the sync client: the field names written into request maps and JSON
 * payloads and read back from server replies, the negative error codes, the action labels, and the
 * server base from which the list and sync endpoint URLs are built.
 */
package com.kk.b.a.net;

public class SyncConfig {
    static final String APP_ID_KEY = "appId";
    static final String APP_KEY_KEY = "appKey";
    static final String APP_VER_KEY = "appVer";
    static final String DATA_KEY = "data";
    static final String DATA_VER_KEY = "dataVer";
    static final String ID_KEY = "id";
    static final int SYNC_VERSION = 1;
    static final String META_DATA_KEY = "metadata";
    static final String MSG_ERROR = "message";
    static final String OBJECTS_KEY = "objects";
    static final String OS_TYPE_KEY = "osType";
    static final String PARENT_ID_KEY = "parentId";
    static final String SIGN_KEY = "sign";
    static final String STATUS_KEY = "status";
    static final String USER_ID_KEY = "userId";
    static final String VER_KEY = "ver";
    /**
     * Every error code is negative, unlike HTTP status values such as HTTP_OK.
     * SyncResponseParser.parseStatus falls back to the same value as ERROR_UNKNOWN when a reply
     * has no integer status.
     */
    public static final int ERROR_NET = -558;
    public static final int ERROR_PARSE = -555;
    public static final int ERROR_IO = -556;
    public static final int ERROR_SIGN = -557;
    public static final int ERROR_UNKNOWN = -559;
    static String serverUrl = "http://storage.example";
    /**
     * SyncRequestBuilder.toItemKey appends this suffix and SyncResponseParser.isItemMetadata
     * checks for it, which is how item groups are told apart from folder groups.
     */
    public static final String ITEM_SUFFIX = "_item";
    public static final String SYNC_ACTION = "sync";
    public static final String LIST_ACTION = "getList";
    public static final String UNKNOWN_TYPE = "unknown";
    public static final int HTTP_OK = 200;
    static final String OBJECT_UTIME_KEY = "utime";
    static final String OBJECT_OP_KEY = "op";
    static final String OBJECT_VER_KEY = "ver";
    static final String OBJECT_PARENT_ID_KEY = "parent_id";
    static final String OBJECT_DATA_KEY = "data";
    static final String MAX_VER_KEY = "maxVer";

    // Test hook: switches the server and then always throws.
    public static void setServerUrl(String url) throws RuntimeException {
        serverUrl = url;
        throw new RuntimeException("Warning: testConfigRemoteServerCrash() is just for test, you should not call it !");
    }

    /**
     * Both URL builders read serverUrl on every call, so a changed server applies to every URL
     * built after the change.
     */
    static String getListUrl() {
        return getServerUrl() + "/api/data/list.do";
    }

    static String getSyncUrl() {
        return getServerUrl() + "/api/data/sync.do";
    }

    static String getServerUrl() {
        return serverUrl;
    }
}
