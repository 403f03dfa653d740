/*
 * Keeps one account's items in a local SyncFileStore, records each local add or delete as an op,
 * and syncs with the server through RemoteDataManager callbacks. A sync posts the pending ops in
 * batches to the sync URL. The last reply lists the server's versions, and the types and folders
 * newer than the stored versions are fetched one at a time from the list URL, each reply applied
 * before the next request. Results reach listeners as Events posted to the main thread. The
 * running sync's fields are reset by finishSync.
 */
package com.kk.sync.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.kk.b.a.net.RemoteDataManager;
import com.kk.b.a.net.SyncConfig;
import com.kk.b.a.net.SyncRequestBuilder;
import com.kk.b.a.net.SyncResponseParser;
import com.kk.b.a.store.SyncData;
import com.kk.b.a.store.SyncEntry;
import com.kk.b.a.store.SyncFileStore;
import com.kk.b.a.store.SyncKeyPair;
import com.kk.b.a.store.SyncOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The sync engine. It keeps the items of one account in a SyncFileStore (folders of a type, each
 * with its items, and the versions the server gave them), records every local change as an op,
 * and on sync sends the ops to the server, then fetches what the server holds in newer versions
 * and applies it.
 *
 * Items are SyncKeyPairs: getType() is the metadata of their folder type, getTag() their folder id,
 * getFirst() the item id and getSecond() its data. Every request reports back to the registered
 * DataListeners on the main thread, with the request id the caller passed.
 */
public class DataListenerRegistry implements RemoteDataManager.RemoteCallback {
    private static final String TAG = "kksync";
    /** The account of the data kept while nobody is signed in. */
    public static final String LOCAL_ACCOUNT = "local";
    /**
     * Created once by getInstance and then shared through the static field.
     */
    private static DataListenerRegistry instance = null;

    private final Context context;
    /**
     * Bound to the main looper, so every Event runs there whatever thread made the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<DataListener> listeners = new ArrayList<>();
    /** One item of each type, by the type's metadata, to derive the items read back. */
    private final HashMap<String, SyncKeyPair> itemTypes = new HashMap<>();
    /**
     * accountId, loggedIn and store change together in connect; every read and write goes to the
     * current store.
     */
    private String accountId = LOCAL_ACCOUNT;
    private boolean loggedIn = false;
    private SyncFileStore store;
    private String appId;
    private String appKey;

    // The running sync: the requests waiting for it, the folder types it fetches, the upload
    // batches still to send, how many ops they carry, and the folders still to fetch, in order.
    private final ArrayList<Integer> syncRequests = new ArrayList<>();
    private SyncEntry[] syncTypes;
    private final LinkedList<Map<String, String>> uploads = new LinkedList<>();
    /**
     * Counts of folder ops and item ops present when the sync started; dropSentOps removes exactly
     * that many from the front of each list.
     */
    private int sentFolderOps;
    private int sentItemOps;
    private final LinkedList<SyncOps.FolderVersion.Builder> folderDownloads = new LinkedList<>();
    private final LinkedList<SyncOps.ItemVersion.Builder> itemDownloads = new LinkedList<>();
    /**
     * uploading and downloading mark the phase of a sync, and onSuccess drops replies that do not
     * fit it. changed records that a download altered the store, and finishSync reports it once.
     */
    private boolean uploading = false;
    private boolean downloading = false;
    private boolean changed = false;

    private DataListenerRegistry(Context context) {
        // The application context is kept, not the caller's, since the instance is static.
        this.context = context.getApplicationContext();
        store = new SyncFileStore(this.context, accountId);
        SyncRequestBuilder.initAppInfo(this.context);
        // Registers for the results of every request RemoteDataManager makes; onSuccess and
        // onError then filter by URL action and phase.
        RemoteDataManager.getInstance(this.context).addListener(this);
    }

    public static synchronized DataListenerRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new DataListenerRegistry(context);
        }
        return instance;
    }

    public static boolean isDebugEnabled() {
        // Debug logging follows the log level set for the "kksync" tag.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /** The data stays in the app's internal storage. */
    public static boolean useExternalStorage() {
        return false;
    }

    /** The app's id and key at the sync server; requests are signed with the key. */
    public void setApp(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        // appKey is only kept here and passed to each request builder call, while appId also goes
        // to SyncRequestBuilder itself.
        SyncRequestBuilder.setAppId(appId);
    }

    /** Lets reads return items of item's type (derived from item). */
    public void addType(SyncKeyPair item) {
        // One example item per type key; a later call with the same type replaces it. recordStats
        // derives the items it reads back from this example and skips types that have none.
        itemTypes.put(item.getType(), item);
    }

    /**
     * Binds the store to the signed-in user's account, or to LOCAL_ACCOUNT when userId is null. A
     * running sync is stopped. keepLocalData moves the local data into the user's account in place
     * of what it held there, so that the next sync uploads it and fetches the account's data again.
     */
    public synchronized void connect(String userId, boolean keepLocalData) {
        // finishSync clears the phase flags, so onSuccess ignores any reply that still arrives,
        // and it answers every waiting sync request with ERROR_UNKNOWN before the account changes.
        if (isSyncing()) {
            RemoteDataManager.getInstance(context).cancelRequest(SyncRequestBuilder.buildSyncUrl());
            RemoteDataManager.getInstance(context).cancelRequest(SyncRequestBuilder.buildListUrl());
            finishSync(SyncConfig.ERROR_UNKNOWN);
        }
        // The user's store is cleared before the copy, so the account then holds only the local
        // data.
        if (userId != null && keepLocalData && !SyncFileStore.isUnsynced(context, LOCAL_ACCOUNT)) {
            new SyncFileStore(context, userId).clearAll();
            SyncFileStore.copyAccountData(context, LOCAL_ACCOUNT, userId, true);
        }
        accountId = userId != null ? userId : LOCAL_ACCOUNT;
        loggedIn = userId != null;
        store = new SyncFileStore(context, accountId);
    }

    /** Whether the store is bound to a signed-in user, which a sync needs. */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isSyncing() {
        // A sync runs exactly while requests wait for it: sync adds the id before starting, and
        // finishSync clears the list.
        return !syncRequests.isEmpty();
    }

    public boolean isUploading() {
        return uploading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void register(DataListener listener) {
        // Adding the same listener twice has no effect, so it gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(DataListener listener) {
        listeners.remove(listener);
    }

    public void add(final int requestId, SyncKeyPair item) {
        // The store is changed synchronously on the caller's thread; only the result goes to the
        // main thread.
        final int error = change(item, SyncOps.Op.ADD);
        post(new Event() {
            @Override
            void deliver(DataListener listener) {
                listener.onAdded(requestId, error);
            }
        });
    }

    public void remove(final int requestId, SyncKeyPair item) {
        final int error = change(item, SyncOps.Op.DELETE);
        post(new Event() {
            @Override
            void deliver(DataListener listener) {
                listener.onRemoved(requestId, error);
            }
        });
    }

    /** Deletes the item from the read list: the same change as remove, reported as a delete. */
    public void notifyChange(final int requestId, SyncKeyPair item) {
        final int error = change(item, SyncOps.Op.DELETE);
        post(new Event() {
            @Override
            void deliver(DataListener listener) {
                listener.onDeleteFinished(requestId, error);
            }
        });
    }

    /** Looks up whether the item is stored. */
    public synchronized void register(final int requestId, SyncKeyPair item) {
        // 1 when the item's folder holds a matching item, else 0. A folder that is not stored
        // reads as an empty bundle and gives 0; the error code is always 0.
        final int status = indexOfItem(readItems(item.getType(), item.getTag()), item) >= 0 ? 1 : 0;
        post(new Event() {
            @Override
            void deliver(DataListener listener) {
                listener.onStatusLoaded(requestId, 0, status);
            }
        });
    }

    /** Sets each item's version to 1 when it is stored, else to 0. */
    public synchronized void loadEntries(final int requestId, final List<SyncKeyPair> items) {
        HashMap<String, SyncData.ItemBundle.Builder> bundles = new HashMap<>();
        for (SyncKeyPair item : items) {
            // Each folder's items are read once and reused for every item of that type and folder.
            String name = item.getType() + "_" + item.getTag();
            SyncData.ItemBundle.Builder bundle = bundles.get(name);
            if (bundle == null) {
                bundle = readItems(item.getType(), item.getTag());
                bundles.put(name, bundle);
            }
            // The items passed in are changed in place, and the same list is delivered.
            item.setVersion(indexOfItem(bundle, item) >= 0 ? 1 : 0);
        }
        post(new Event() {
            @Override
            void deliver(DataListener listener) {
                listener.onListLoaded(requestId, 0, items);
            }
        });
    }

    /** Reads all items of the given folder types, by type key. */
    public synchronized void recordStats(final int requestId, SyncEntry[] types) {
        final HashMap<String, ArrayList<SyncKeyPair>> values = new HashMap<>();
        SyncData.FolderBundle.Builder folders = readFolders();
        for (SyncEntry type : types) {
            // A type without an example item from addType is left out of the result, not given an
            // empty list.
            SyncKeyPair itemType = itemTypes.get(type.getKey());
            if (itemType == null) {
                continue;
            }
            ArrayList<SyncKeyPair> list = new ArrayList<>();
            for (SyncData.Folder folder : folders.getFolderList()) {
                // A type can match folders of several metadata values; the items of each matching
                // folder go into the type's list.
                if (type.matches(folder.getMetadata())) {
                    for (SyncData.Item stored : readItems(folder.getMetadata(), folder.getId()).getItemList()) {
                        SyncKeyPair item = itemType.derive(stored.getId(), stored.getData());
                        // Read items carry version 1, the same stored flag that loadEntries sets.
                        item.setVersion(1);
                        list.add(item);
                    }
                }
            }
            values.put(type.getKey(), list);
        }
        post(new Event() {
            @Override
            void deliver(DataListener listener) {
                listener.onReadFinished(requestId, 0, values);
            }
        });
    }

    /**
     * Sends the pending ops, then fetches the folders of the given types that the server holds in
     * newer versions. A sync asked for while one runs is answered when that one ends.
     */
    public synchronized void sync(int requestId, SyncEntry[] types) {
        // Every request id joins the list, but only the first starts work; later ones get their
        // onSyncFinished when that sync ends.
        syncRequests.add(requestId);
        if (syncRequests.size() > 1) {
            return;
        }
        if (!loggedIn) {
            // Without a signed-in user the sync ends at once with ERROR_UNKNOWN, answered through
            // the normal event.
            finishSync(SyncConfig.ERROR_UNKNOWN);
            return;
        }
        syncTypes = types;
        SyncOps.FolderOpBundle.Builder folderOps = readFolderOps();
        SyncOps.ItemOpBundle.Builder itemOps = readItemOps();
        // Counted before the upload; ops recorded meanwhile are appended after these and survive
        // dropSentOps.
        sentFolderOps = folderOps.getFolderOpCount();
        sentItemOps = itemOps.getItemOpCount();
        ArrayList<Map<String, String>> batches = SyncRequestBuilder.buildBatchRequests(accountId, appId, appKey,
                folderOps.getFolderOpBuilderList(), itemOps.getItemOpBuilderList());
        // A null batch list ends the sync with nothing sent.
        if (batches == null) {
            finishSync(SyncConfig.ERROR_UNKNOWN);
            return;
        }
        uploads.addAll(batches);
        uploading = true;
        // Only the first batch is sent here. onSuccess sends each next one after the previous
        // reply, so batches go one at a time and in order.
        RemoteDataManager.getInstance(context).postJson(SyncRequestBuilder.buildSyncUrl(), uploads.poll());
    }

    @Override
    public synchronized void onSuccess(String url, Object result) {
        String action = SyncRequestBuilder.getActionType(url);
        // A reply counts only if its action matches the running phase; any other, such as one
        // arriving after finishSync, is dropped.
        boolean syncReply = SyncConfig.SYNC_ACTION.equals(action) && uploading;
        boolean listReply = SyncConfig.LIST_ACTION.equals(action) && downloading;
        if (!syncReply && !listReply) {
            return;
        }
        JSONObject json = (JSONObject) result;
        int status = SyncResponseParser.parseStatus(json);
        // Any status but HTTP_OK ends the whole sync, with that status as the error code, and
        // finishSync discards the unsent batches and queued fetches.
        if (status != SyncConfig.HTTP_OK) {
            Log.w(TAG, action + ": " + status + " " + SyncResponseParser.parseMessage(json));
            finishSync(status);
            return;
        }
        if (syncReply) {
            if (!uploads.isEmpty()) {
                RemoteDataManager.getInstance(context).postJson(SyncRequestBuilder.buildSyncUrl(), uploads.poll());
                return;
            }
            // The server has the ops now. Its reply holds the version of each of its folders.
            if (!dropSentOps()) {
                finishSync(SyncConfig.ERROR_IO);
                return;
            }
            ArrayList<SyncOps.FolderVersion.Builder> folderVersions = new ArrayList<>();
            ArrayList<SyncOps.ItemVersion.Builder> itemVersions = new ArrayList<>();
            SyncResponseParser.parseBundles(json, folderVersions, itemVersions);
            SyncOps.VerBundle.Builder vers = readVers();
            for (SyncOps.FolderVersion.Builder version : folderVersions) {
                // Only folder types asked for in this sync and newer on the server are queued. For
                // example, a server max of 7 against a stored 5 queues a fetch, while 5 against 5
                // does not.
                if (isSynced(version.getMetadata()) && version.getMaxVer() > folderVer(vers, version.getMetadata())) {
                    folderDownloads.add(version);
                }
            }
            for (SyncOps.ItemVersion.Builder version : itemVersions) {
                if (isSynced(version.getMetadata())
                        && version.getMaxVer() > itemVer(vers, version.getMetadata(), version.getParentId())) {
                    itemDownloads.add(version);
                }
            }
            uploading = false;
            downloading = true;
        } else {
            boolean saved;
            // Folder types are fetched before folders, the same order fetchNext uses to ask, so
            // the head of that queue is the one this reply answers.
            if (!folderDownloads.isEmpty()) {
                SyncOps.FolderVersion.Builder version = folderDownloads.poll();
                saved = applyFolderOps(version, SyncResponseParser.parseItems(version.getMetadata(), json));
            } else {
                SyncOps.ItemVersion.Builder version = itemDownloads.poll();
                saved = applyItemOps(version, SyncResponseParser.parseFolderItems(version.getMetadata(), json));
            }
            if (!saved) {
                finishSync(SyncConfig.ERROR_IO);
                return;
            }
        }
        // Both phases continue here: after the upload this sends the first fetch, after a fetch it
        // sends the next, and with nothing left finishSync(0) ends the sync.
        fetchNext();
    }

    @Override
    public synchronized void onError(String url, VolleyError error) {
        // Errors outside a running sync come from other RemoteDataManager requests and are
        // ignored.
        if (uploading || downloading) {
            Log.w(TAG, url + ": " + error);
            // A reply that could not be parsed maps to ERROR_PARSE; every other failure maps to
            // ERROR_NET.
            finishSync(error instanceof ParseError ? SyncConfig.ERROR_PARSE : SyncConfig.ERROR_NET);
        }
    }

    @Override
    public void onCacheUpdate(String url, Object result) {
    }

    private void fetchNext() {
        SyncOps.VerBundle.Builder vers = readVers();
        Map<String, String> request;
        if (!folderDownloads.isEmpty()) {
            String metadata = folderDownloads.peek().getMetadata();
            // A folder-type fetch passes an empty folder id and the type's last stored version,
            // which is 0 before any.
            request = SyncRequestBuilder.buildItemRequest(accountId, appId, appKey, metadata, "",
                    folderVer(vers, metadata));
        } else if (!itemDownloads.isEmpty()) {
            SyncOps.ItemVersion.Builder version = itemDownloads.peek();
            // A folder's items are fetched under the item key of its type, with the folder id and
            // that folder's stored version.
            request = SyncRequestBuilder.buildItemRequest(accountId, appId, appKey,
                    SyncRequestBuilder.toItemKey(version.getMetadata()), version.getParentId(),
                    itemVer(vers, version.getMetadata(), version.getParentId()));
        } else {
            finishSync(0);
            return;
        }
        RemoteDataManager.getInstance(context).postJson(SyncRequestBuilder.buildListUrl(), request);
    }

    private void finishSync(final int error) {
        uploading = false;
        downloading = false;
        uploads.clear();
        folderDownloads.clear();
        itemDownloads.clear();
        // The ids are copied before the list is cleared, so a sync requested after this point
        // starts afresh while this Event answers the old requests.
        final ArrayList<Integer> requests = new ArrayList<>(syncRequests);
        syncRequests.clear();
        final boolean dataChanged = changed;
        changed = false;
        post(new Event() {
            @Override
            void deliver(DataListener listener) {
                if (dataChanged) {
                    // onDataChanged is sent once per finished sync, with the first request id,
                    // before the onSyncFinished calls for each request.
                    listener.onDataChanged(requests.get(0));
                }
                for (int requestId : requests) {
                    listener.onSyncFinished(requestId, error);
                }
            }
        });
    }

    private boolean isSynced(String metadata) {
        // Called only from the sync reply, after sync has set syncTypes.
        for (SyncEntry type : syncTypes) {
            if (type.matches(metadata)) {
                return true;
            }
        }
        return false;
    }

    /** Stores the change of one item and records it as an op for the next sync. */
    private synchronized int change(SyncKeyPair item, SyncOps.Op op) {
        String metadata = item.getType();
        String folderId = item.getTag();
        long now = System.currentTimeMillis();
        SyncData.FolderBundle.Builder folders = readFolders();
        // An add into a folder that is not stored creates the folder and records a folder ADD op;
        // a delete never removes a folder here.
        if (op == SyncOps.Op.ADD && indexOfFolder(folders, metadata, folderId) < 0) {
            folders.addFolder(SyncData.Folder.newBuilder().setMetadata(metadata).setId(folderId));
            SyncOps.FolderOpBundle.Builder folderOps = readFolderOps();
            folderOps.addFolderOp(SyncOps.FolderOp.newBuilder().setMetadata(metadata).setId(folderId)
                    .setUtime(now).setOp(op));
            // If either write fails, ERROR_IO is returned and the item step is skipped.
            if (!store.writeFolderBundle(folders) || !store.writeFolderOpBundle(folderOps)) {
                return SyncConfig.ERROR_IO;
            }
        }
        SyncData.ItemBundle.Builder items = readItems(metadata, folderId);
        int index = indexOfItem(items, item);
        // Adding a stored item, or deleting one that is not stored, records no op and returns 0.
        if ((op == SyncOps.Op.ADD) == (index >= 0)) {
            // Already stored, or already gone.
            return 0;
        }
        int ver = 0;
        String data = item.getSecond();
        if (op == SyncOps.Op.ADD) {
            items.addItem(SyncData.Item.newBuilder().setId(item.getFirst()).setData(data));
        } else {
            // A delete op carries the stored version and data of the removed item, not those of
            // the item passed in.
            ver = items.getItem(index).getVer();
            data = items.getItem(index).getData();
            items.removeItem(index);
        }
        SyncOps.ItemOpBundle.Builder itemOps = readItemOps();
        itemOps.addItemOp(SyncOps.ItemOp.newBuilder().setMetadata(metadata).setId(item.getFirst()).setUtime(now)
                .setOp(op).setVer(ver).setParentId(folderId).setData(data));
        if (!store.writeItemBundle(items) || !store.writeItemOpBundle(itemOps)) {
            return SyncConfig.ERROR_IO;
        }
        return 0;
    }

    /** Drops the ops that the finished upload sent; ops recorded since then stay. */
    private boolean dropSentOps() {
        SyncOps.FolderOpBundle.Builder folderOps = readFolderOps();
        SyncOps.ItemOpBundle.Builder itemOps = readItemOps();
        // subList from the sent count keeps only the ops appended after the upload began. With 3
        // sent and 5 now stored, ops 3 and 4 are kept.
        SyncOps.FolderOpBundle.Builder keptFolderOps = SyncOps.FolderOpBundle.newBuilder().addAllFolderOp(
                folderOps.getFolderOpList().subList(sentFolderOps, folderOps.getFolderOpCount()));
        SyncOps.ItemOpBundle.Builder keptItemOps = SyncOps.ItemOpBundle.newBuilder().addAllItemOp(
                itemOps.getItemOpList().subList(sentItemOps, itemOps.getItemOpCount()));
        return store.writeFolderOpBundle(keptFolderOps) && store.writeItemOpBundle(keptItemOps);
    }

    private boolean applyFolderOps(SyncOps.FolderVersion.Builder version, List<SyncOps.FolderOp.Builder> ops) {
        SyncData.FolderBundle.Builder folders = readFolders();
        for (SyncOps.FolderOp.Builder op : ops) {
            int index = indexOfFolder(folders, op.getMetadata(), op.getId());
            // Any existing folder with that type and id is removed first, so an ADD replaces it
            // and a DELETE removes it along with its item bundle.
            if (index >= 0) {
                folders.removeFolder(index);
            }
            if (op.getOp() == SyncOps.Op.DELETE) {
                store.deleteItemBundle(op.getMetadata(), op.getId());
            } else {
                folders.addFolder(SyncData.Folder.newBuilder().setMetadata(op.getMetadata()).setId(op.getId())
                        .setVer(op.getVer()));
            }
            changed = true;
        }
        SyncOps.VerBundle.Builder vers = readVers();
        int index = indexOfVer(vers, version.getMetadata());
        if (index >= 0) {
            // The type's stored version is replaced by the server's, and the next fetch of this
            // type asks from it.
            vers.setFolderVersion(index, version);
        } else {
            vers.addFolderVersion(version);
        }
        // Returns false if either the folder write or the version write fails.
        return store.writeFolderBundle(folders) && store.writeVerBundle(vers);
    }

    private boolean applyItemOps(SyncOps.ItemVersion.Builder version, List<SyncOps.ItemOp.Builder> ops) {
        SyncData.ItemBundle.Builder items = readItems(version.getMetadata(), version.getParentId());
        for (SyncOps.ItemOp.Builder op : ops) {
            int index = -1;
            // Items are matched here by exact id, while local lookups use SyncKeyPair.matches.
            for (int i = 0; i < items.getItemCount(); i++) {
                if (items.getItem(i).getId().equals(op.getId())) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                items.removeItem(index);
            }
            // A non-delete op replaces the item with the server's version and data; a delete only
            // removes it.
            if (op.getOp() != SyncOps.Op.DELETE) {
                items.addItem(SyncData.Item.newBuilder().setId(op.getId()).setVer(op.getVer()).setData(op.getData()));
            }
            // Set for every op applied, even one that removes an item that was not present.
            changed = true;
        }
        SyncOps.VerBundle.Builder vers = readVers();
        int index = indexOfVer(vers, version.getMetadata(), version.getParentId());
        if (index >= 0) {
            vers.setItemVersion(index, version);
        } else {
            vers.addItemVersion(version);
        }
        return store.writeItemBundle(items) && store.writeVerBundle(vers);
    }

    private SyncData.FolderBundle.Builder readFolders() {
        SyncData.FolderBundle.Builder folders = store.readFolderBundle();
        // A missing bundle reads as an empty one, so callers never get null; the readers below do
        // the same.
        return folders != null ? folders : SyncData.FolderBundle.newBuilder();
    }

    private SyncData.ItemBundle.Builder readItems(String metadata, String folderId) {
        SyncData.ItemBundle.Builder items = store.readItemBundle(metadata, folderId);
        // A new item bundle is given its type and folder id.
        return items != null ? items : SyncData.ItemBundle.newBuilder().setMetadata(metadata).setParentId(folderId);
    }

    private SyncOps.FolderOpBundle.Builder readFolderOps() {
        SyncOps.FolderOpBundle.Builder ops = store.readFolderOpBundle();
        return ops != null ? ops : SyncOps.FolderOpBundle.newBuilder();
    }

    private SyncOps.ItemOpBundle.Builder readItemOps() {
        SyncOps.ItemOpBundle.Builder ops = store.readItemOpBundle();
        return ops != null ? ops : SyncOps.ItemOpBundle.newBuilder();
    }

    private SyncOps.VerBundle.Builder readVers() {
        SyncOps.VerBundle.Builder vers = store.readVerBundle();
        return vers != null ? vers : SyncOps.VerBundle.newBuilder();
    }

    private static int indexOfFolder(SyncData.FolderBundle.Builder folders, String metadata, String id) {
        for (int i = 0; i < folders.getFolderCount(); i++) {
            SyncData.Folder folder = folders.getFolder(i);
            if (folder.getMetadata().equals(metadata) && folder.getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first stored item whose id the given item matches, or -1.
     */
    private static int indexOfItem(SyncData.ItemBundle.Builder items, SyncKeyPair item) {
        for (int i = 0; i < items.getItemCount(); i++) {
            if (item.matches(items.getItem(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds a folder type's stored version by metadata alone; the overload below also needs the
     * folder id.
     */
    private static int indexOfVer(SyncOps.VerBundle.Builder vers, String metadata) {
        for (int i = 0; i < vers.getFolderVersionCount(); i++) {
            if (vers.getFolderVersion(i).getMetadata().equals(metadata)) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfVer(SyncOps.VerBundle.Builder vers, String metadata, String parentId) {
        for (int i = 0; i < vers.getItemVersionCount(); i++) {
            SyncOps.ItemVersion version = vers.getItemVersion(i);
            if (version.getMetadata().equals(metadata) && version.getParentId().equals(parentId)) {
                return i;
            }
        }
        return -1;
    }

    /** The last version of the folder type that the server gave, 0 before the first. */
    private static int folderVer(SyncOps.VerBundle.Builder vers, String metadata) {
        int index = indexOfVer(vers, metadata);
        return index >= 0 ? vers.getFolderVersion(index).getMaxVer() : 0;
    }

    private static int itemVer(SyncOps.VerBundle.Builder vers, String metadata, String parentId) {
        int index = indexOfVer(vers, metadata, parentId);
        // Returns 0 when the folder has no stored version yet, so its first fetch asks from 0.
        return index >= 0 ? vers.getItemVersion(index).getMaxVer() : 0;
    }

    private void post(Event event) {
        // post returns at once; the listeners run later on the main thread, in posting order.
        handler.post(event);
    }

    /** A result, delivered on the main thread to the listeners registered by then. */
    private abstract class Event implements Runnable {
        abstract void deliver(DataListener listener);

        @Override
        public void run() {
            // Iterates over a copy, so a listener may register or unregister during delivery
            // without breaking the loop.
            for (DataListener listener : new ArrayList<>(listeners)) {
                deliver(listener);
            }
        }
    }
}
