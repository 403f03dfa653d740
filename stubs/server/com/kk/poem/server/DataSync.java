package com.kk.poem.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mockwebserver3.MockResponse;

/**
 * Part of the stand-in for the app's server: the data sync of the read list (com.kk.sync.core,
 * com.kk.b.a). Each account (the userId field) has collections: the folders of a type (metadata
 * "favorite") and the items of a folder (metadata "favorite_item" with the folder's parentId).
 * Every object keeps its last op and the version it got then; a collection's versions count up
 * from 1. sync.do applies the app's ops and answers every collection's highest version; list.do
 * answers the objects of one collection changed after the version the app has.
 */
public final class DataSync {
    /** The key that the app signs its sync requests with (SyncHelper). */
    static final String APP_KEY = "SYNC_APP_KEY_PLACEHOLDER";
    static final String ITEM_SUFFIX = "_item";
    /** A dataVer other than 1 (StatsAction.isFormatUnsupported). */
    static final int FORMAT_UNSUPPORTED = 415;

    /** The objects of one collection, by id, in order of first change. */
    public static final class Collection {
        public final String metadata;
        /** The folder of an item collection, or "" for the folders of a type. */
        public final String parentId;
        public int maxVer;
        public final Map<String, Map<String, Object>> objects = new LinkedHashMap<>();

        Collection(String metadata, String parentId) {
            this.metadata = metadata;
            this.parentId = parentId;
        }
    }

    private DataSync() {
    }

    static void register(Router router) {
        router.add("api/data/sync.do", DataSync::sync);
        router.add("api/data/list.do", DataSync::list);
    }

    /** D-1: data = [{metadata, objects: [{id, utime, op, ver, data[, parent_id]}]}]. */
    static MockResponse sync(Call call) {
        String data = call.param("data");
        MockResponse refused = check(call, data);
        if (refused != null) {
            return refused;
        }
        Map<String, Collection> account = call.store.syncData.computeIfAbsent(call.param("userId"),
                k -> new LinkedHashMap<>());
        for (JsonElement group : JsonParser.parseString(data).getAsJsonArray()) {
            String metadata = ((JsonObject) group).get("metadata").getAsString();
            for (JsonElement element : ((JsonObject) group).getAsJsonArray("objects")) {
                JsonObject sent = (JsonObject) element;
                String parentId = metadata.endsWith(ITEM_SUFFIX) ? sent.get("parent_id").getAsString() : "";
                Collection collection = account.computeIfAbsent(metadata + "/" + parentId,
                        k -> new Collection(metadata, parentId));
                Map<String, Object> object = new LinkedHashMap<>();
                object.put("id", sent.get("id").getAsString());
                object.put("op", sent.get("op").getAsString());
                object.put("ver", ++collection.maxVer);
                object.put("data", sent.has("data") ? sent.get("data").getAsString() : "");
                if (!parentId.isEmpty()) {
                    object.put("parent_id", parentId);
                }
                collection.objects.remove(object.get("id"));
                collection.objects.put((String) object.get("id"), object);
            }
        }
        List<Map<String, Object>> versions = new ArrayList<>();
        for (Collection collection : account.values()) {
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("metadata", collection.metadata);
            if (!collection.parentId.isEmpty()) {
                version.put("parentId", collection.parentId);
            }
            version.put("maxVer", collection.maxVer);
            versions.add(version);
        }
        return Reply.ok(versions);
    }

    /** D-2: the objects of (metadata, parentId) whose version is above ver, in version order. */
    static MockResponse list(Call call) {
        String metadata = call.param("metadata");
        String parentId = call.param("parentId") == null ? "" : call.param("parentId");
        int ver = call.intParam("ver", 0);
        MockResponse refused = check(call, metadata + parentId + ver);
        if (refused != null) {
            return refused;
        }
        Map<String, Collection> account = call.store.syncData.get(call.param("userId"));
        Collection collection = account == null ? null : account.get(metadata + "/" + parentId);
        List<Map<String, Object>> changed = new ArrayList<>();
        if (collection != null) {
            for (Map<String, Object> object : collection.objects.values()) {
                if ((Integer) object.get("ver") > ver) {
                    changed.add(object);
                }
            }
        }
        changed.sort((a, b) -> (Integer) a.get("ver") - (Integer) b.get("ver"));
        return Reply.ok(changed);
    }

    /** The refusal of a request without a user, with another data format or a wrong sign, or null. */
    private static MockResponse check(Call call, String signed) {
        String userId = call.param("userId");
        if (userId == null || userId.isEmpty()) {
            return Reply.error(400, "请先登录");
        }
        if (!"1".equals(call.param("dataVer"))) {
            return Reply.error(FORMAT_UNSUPPORTED, "数据格式不支持");
        }
        if (!call.signed(call.param("appId") + APP_KEY + signed)) {
            return Reply.signError();
        }
        return null;
    }
}
