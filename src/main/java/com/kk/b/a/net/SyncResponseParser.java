/*
 * Turns server replies, already parsed into JSONObject, into a status, a message, and protobuf op
 * and version builders. Every method catches and prints its own exceptions, so callers get a
 * default value or a partial list instead of a throw.
 */
package com.kk.b.a.net;

import android.text.TextUtils;

import com.kk.sync.core.FileUtils;
import com.kk.b.a.store.SyncOps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncResponseParser {
    public static int parseStatus(JSONObject json) {
        // Defaults to the same value as SyncConfig.ERROR_UNKNOWN when status is missing or is not
        // an integer.
        int status = -559;
        try {
            status = json.getInt("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Each element of data becomes a FolderOp tagged with the caller's type. Its utime is the
     * local time of parsing, not a value from the server. If an element lacks a field, parsing
     * stops there and the ops before it are still returned.
     */
    public static List<SyncOps.FolderOp.Builder> parseItems(String type, JSONObject json) {
        ArrayList<SyncOps.FolderOp.Builder> items = new ArrayList<>();
        try {
            JSONArray jsonArray = json.getJSONArray("data");
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                SyncOps.FolderOp.Builder itemBundleLite = SyncOps.FolderOp.newBuilder().setMetadata(type).setId(object.getString("id")).setUtime(System.currentTimeMillis()).setOp(FileUtils.parseOp(object.getString("op"))).setVer(object.getInt("ver")).setData(object.getString("data"));
                items.add(itemBundleLite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public static void parseBundles(JSONObject responseJson, ArrayList<SyncOps.FolderVersion.Builder> folders, ArrayList<SyncOps.ItemVersion.Builder> items) {
        try {
            JSONArray jsonArray = responseJson.getJSONArray("data");
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String metadata = item.getString("metadata");
                // Metadata ending in the item suffix marks an item group: the suffix is removed
                // and the group's parentId is kept. Any other metadata is a folder version. A null
                // list skips entries of that kind.
                if (isItemMetadata(metadata)) {
                    if (items != null) {
                        String originMetadata = stripItemSuffix(metadata);
                        SyncOps.ItemVersion.Builder itemBundle = SyncOps.ItemVersion.newBuilder().setMetadata(originMetadata).setParentId(item.getString("parentId")).setMaxVer(item.getInt("maxVer"));
                        items.add(itemBundle);
                    }
                } else if (folders != null) {
                    SyncOps.FolderVersion.Builder folderBundleLite = SyncOps.FolderVersion.newBuilder().setMetadata(metadata).setMaxVer(item.getInt("maxVer"));
                    folders.add(folderBundleLite);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isItemMetadata(String metadata) {
        return !TextUtils.isEmpty(metadata) && metadata.endsWith(SyncConfig.ITEM_SUFFIX);
    }

    public static String stripItemSuffix(String metadata) {
        // replaceAll removes every occurrence of the suffix, so notes_item becomes notes.
        return !TextUtils.isEmpty(metadata) ? metadata.replaceAll(SyncConfig.ITEM_SUFFIX, "") : metadata;
    }

    public static String parseMessage(JSONObject json) {
        // Returns null when the reply has no message.
        String message = null;
        try {
            message = json.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Works like parseItems but builds ItemOp values, and also reads parent_id for each element.
     */
    public static List<SyncOps.ItemOp.Builder> parseFolderItems(String type, JSONObject json) {
        ArrayList<SyncOps.ItemOp.Builder> items = new ArrayList<>();
        try {
            JSONArray jsonArray = json.getJSONArray("data");
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                SyncOps.ItemOp.Builder folderOpItem = SyncOps.ItemOp.newBuilder().setMetadata(type).setId(object.getString("id")).setUtime(System.currentTimeMillis()).setOp(FileUtils.parseOp(object.getString("op"))).setVer(object.getInt("ver")).setParentId(object.getString("parent_id")).setData(object.getString("data"));
                items.add(folderOpItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
