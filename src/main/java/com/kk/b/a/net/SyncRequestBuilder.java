/*
 * Builds the string maps and URLs sent to the sync server. initAppInfo, and optionally setAppId,
 * fill static app fields that every later URL and request map reads, so they must run first.
 * Before that, the version name and OS type go into maps as null, and the URLs carry the text null
 * for appId and 0 for the version. Each request map carries the caller's user and data ids, the
 * payload or query fields, and a signature that FileUtils.sign computes over the data id, the data
 * key and the payload.
 */
package com.kk.b.a.net;

import android.content.Context;
import android.text.TextUtils;

import com.kk.sync.core.FileUtils;
import com.kk.b.a.store.SyncOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncRequestBuilder {
    private static final int BATCH_SIZE = 2000;
    public static final int TIMEOUT_MS = 45000;
    private static String appVersionName = null;
    private static int appVersionCode = 0;
    private static String osType = null;
    private static String appId = null;

    public static String buildListUrl() {
        String url = SyncConfig.getListUrl() + "?_appId=" + appId + "&_appVer=" + appVersionCode;
        return url;
    }

    // Item ops are split into batches of BATCH_SIZE; folder ops only go into the first batch.
    public static ArrayList<Map<String, String>> buildBatchRequests(String accountId, String dataId, String dataKey, List<SyncOps.FolderOp.Builder> folderItems, List<SyncOps.ItemOp.Builder> folderOpItems) {
        int totalCount;
        ArrayList<Map<String, String>> requests = new ArrayList<>();
        // There is one batch per BATCH_SIZE item ops, rounded up. For example, 4500 ops give
        // 4500/2000 = 2 batches plus one for the remaining 500, so 3 batches. With no item ops
        // there is still one batch, so folder ops are still sent.
        int folderBatchCount = 1;
        if (folderOpItems != null && !folderOpItems.isEmpty()) {
            folderBatchCount = folderOpItems.size() / BATCH_SIZE;
            if (folderOpItems.size() % BATCH_SIZE != 0) {
                folderBatchCount++;
            }
        }
        int folderItemsCount = folderOpItems != null ? folderOpItems.size() : 0;
        int startIndex = 0;
        for (int i = 0; i < folderBatchCount; i++) {
            Map<String, String> request = new HashMap<>();
            request.put(SyncConfig.APP_ID_KEY, dataId);
            request.put(SyncConfig.APP_VER_KEY, appVersionName);
            request.put(SyncConfig.DATA_VER_KEY, SyncConfig.SYNC_VERSION + "");
            request.put(SyncConfig.OS_TYPE_KEY, osType);
            request.put(SyncConfig.USER_ID_KEY, accountId);
            JSONArray dataJsonArray = new JSONArray();
            // Groups objects by metadata within one batch. Because this is a HashMap, the order of
            // the groups in the data array is not fixed.
            HashMap<String, JSONObject> jsonObjectMap = new HashMap<>();
            String dataContent;
            try {
                // Folder ops are added only to the first batch, each under its own metadata, so
                // the folder list is sent once however many item batches there are.
                if (i == 0 && folderItems != null && !folderItems.isEmpty()) {
                    for (SyncOps.FolderOp.Builder item : folderItems) {
                        String metadata = item.getMetadata();
                        JSONObject jsonObject = jsonObjectMap.get(metadata);
                        if (jsonObject == null) {
                            jsonObject = new JSONObject();
                            jsonObject.put(SyncConfig.META_DATA_KEY, metadata);
                            jsonObject.put(SyncConfig.OBJECTS_KEY, new JSONArray());
                            jsonObjectMap.put(metadata, jsonObject);
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray(SyncConfig.OBJECTS_KEY);
                        JSONObject item2Json = new JSONObject();
                        item2Json.put(SyncConfig.ID_KEY, item.getId());
                        item2Json.put(SyncConfig.OBJECT_UTIME_KEY, item.getUtime() + "");
                        item2Json.put(SyncConfig.OBJECT_OP_KEY, FileUtils.formatOp(item.getOp()));
                        item2Json.put(SyncConfig.OBJECT_VER_KEY, item.getVer() + "");
                        item2Json.put("data", item.getData());
                        jsonArray.put(item2Json);
                    }
                }
                if (folderOpItems != null && !folderOpItems.isEmpty()) {
                    int totalCount2 = folderItemsCount - 0;
                    // The window end is startIndex + BATCH_SIZE, capped at the list size. For 4500
                    // ops the batches cover 0 to 2000, 2000 to 4000 and 4000 to 4500.
                    int itemCount = startIndex + BATCH_SIZE;
                    if (itemCount < totalCount2) {
                        totalCount = itemCount;
                    } else {
                        totalCount = totalCount2;
                    }
                    for (int j = startIndex; j < totalCount; j++) {
                        SyncOps.ItemOp.Builder item3 = folderOpItems.get(j);
                        // Item ops are grouped under their metadata plus the item suffix, so a
                        // folder group and an item group with the same metadata stay separate, for
                        // example notes and notes_item.
                        String metadata2 = toItemKey(item3.getMetadata());
                        JSONObject jsonObject2 = jsonObjectMap.get(metadata2);
                        if (jsonObject2 == null) {
                            jsonObject2 = new JSONObject();
                            jsonObject2.put(SyncConfig.META_DATA_KEY, metadata2);
                            jsonObject2.put(SyncConfig.OBJECTS_KEY, new JSONArray());
                            jsonObjectMap.put(metadata2, jsonObject2);
                        }
                        JSONArray jsonArray2 = jsonObject2.getJSONArray(SyncConfig.OBJECTS_KEY);
                        JSONObject item4Json = new JSONObject();
                        item4Json.put(SyncConfig.ID_KEY, item3.getId());
                        item4Json.put(SyncConfig.OBJECT_UTIME_KEY, item3.getUtime() + "");
                        item4Json.put(SyncConfig.OBJECT_OP_KEY, FileUtils.formatOp(item3.getOp()));
                        item4Json.put(SyncConfig.OBJECT_VER_KEY, item3.getVer() + "");
                        item4Json.put(SyncConfig.OBJECT_PARENT_ID_KEY, item3.getParentId());
                        item4Json.put("data", item3.getData());
                        jsonArray2.put(item4Json);
                    }
                }
                for (Map.Entry<String, JSONObject> listEntry : jsonObjectMap.entrySet()) {
                    dataJsonArray.put(listEntry.getValue());
                }
                dataContent = dataJsonArray.toString();
            } catch (Exception e) {
                e.printStackTrace();
                requests.clear();
                return null;
            }
            jsonObjectMap.clear();
            request.put("data", dataContent);
            // The signature covers the data id, the data key and this batch's payload, in that
            // order, using the platform default charset for the bytes. Each batch is signed
            // separately.
            String signStr = FileUtils.sign((dataId + dataKey + dataContent).getBytes());
            request.put(SyncConfig.SIGN_KEY, signStr);
            requests.add(request);
            startIndex += BATCH_SIZE;
        }
        return requests;
    }

    /**
     * Builds the request map for one item group, identified by metadata and folderId, at version
     * maxVer. The signature input is a plain concatenation of data id, data key, metadata,
     * folderId and maxVer. So a maxVer of 7 adds the text 7, and a null argument adds the text
     * null.
     */
    public static Map<String, String> buildItemRequest(String accountId, String dataId, String dataKey, String metadata, String folderId, int maxVer) {
        Map<String, String> request = new HashMap<>();
        request.put(SyncConfig.USER_ID_KEY, accountId);
        request.put(SyncConfig.APP_ID_KEY, dataId);
        request.put(SyncConfig.APP_VER_KEY, appVersionName);
        request.put(SyncConfig.DATA_VER_KEY, SyncConfig.SYNC_VERSION + "");
        request.put(SyncConfig.OS_TYPE_KEY, osType);
        request.put(SyncConfig.META_DATA_KEY, metadata);
        request.put(SyncConfig.PARENT_ID_KEY, folderId);
        request.put(SyncConfig.VER_KEY, maxVer + "");
        String signStr = FileUtils.sign((dataId + dataKey + metadata + folderId + maxVer).getBytes());
        request.put(SyncConfig.SIGN_KEY, signStr);
        return request;
    }

    public static void initAppInfo(Context context) {
        // Both version values come from the running app's own package. osType is fixed, and appId
        // starts as the literal unknown until setAppId replaces it.
        appVersionName = FileUtils.getVersionName(context, context.getPackageName());
        appVersionCode = FileUtils.getVersionCode(context, context.getPackageName());
        osType = "android";
        appId = "unknown";
    }

    public static void setAppId(String id) {
        // Empty or null ids are ignored, so the previous appId stays in place.
        if (!TextUtils.isEmpty(id)) {
            appId = id;
        }
    }

    public static String buildSyncUrl() {
        String url = SyncConfig.getSyncUrl();
        return url + "?_appId=" + appId + "&_appVer=" + appVersionCode ;
    }

    /**
     * Classifies a URL by matching its prefix against the current list and sync endpoint URLs. It
     * returns the same strings as LIST_ACTION, SYNC_ACTION and UNKNOWN_TYPE. An empty URL, or one
     * on another server, is classed as unknown.
     */
    public static String getActionType(String urlString) {
        if (android.text.TextUtils.isEmpty(urlString)) {
            return "unknown";
        }
        if (urlString.startsWith(SyncConfig.getListUrl())) {
            return "getList";
        }
        if (urlString.startsWith(SyncConfig.getSyncUrl())) {
            return "sync";
        }
        return "unknown";
    }

    /**
     * For plain names this is the inverse of SyncResponseParser.stripItemSuffix: notes becomes
     * notes_item.
     */
    public static String toItemKey(String metadata) {
        return metadata + SyncConfig.ITEM_SUFFIX;
    }
}
