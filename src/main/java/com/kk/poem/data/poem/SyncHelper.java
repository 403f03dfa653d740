package com.kk.poem.data.poem;

import android.content.Context;

import com.kk.b.a.store.SyncEntry;
import com.kk.b.a.store.SyncFileStore;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.sync.core.DataListenerRegistry;
import com.kk.sync.core.FileUtils;

/**
 * Binds the read list's sync store to the signed-in account and starts syncs.
 */
public class SyncHelper {
    /** The app's key at the sync server; requests are signed with it. */
    private static final String APP_KEY = "SYNC_APP_KEY_PLACEHOLDER";
    private static SyncHelper instance = null;

    private final Context context;
    private final DataListenerRegistry registry;

    private SyncHelper(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        registry = DataListenerRegistry.getInstance(this.context);
        registry.setApp(this.context.getPackageName(), APP_KEY);
        // Registers the read list's type through a sample record; poem id 0 only fills it.
        registry.addType(FavoriteRecord.ofPoem(0));
    }

    /**
     * Synchronized so two threads cannot build two instances; the context of the first call is the
     * one kept.
     */
    public static synchronized SyncHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SyncHelper(context);
        }
        return instance;
    }

    /**
     * Binds the store to the signed-in user, or to the local data when nobody is signed in, and
     * syncs a signed-in user's read list. keepLocalData moves the local data into the user's
     * account (LoginActivity asks for it when isConnected()).
     */
    public void connect(boolean keepLocalData, boolean atStartup) {
        AccountManager accountManager = AccountManager.getInstance(context);
        // Null when signed out: the registry then binds to the local data and no sync starts.
        String userId = accountManager.isLoggedIn() ? accountManager.getUserInfo().getUserId() : null;
        registry.connect(userId, keepLocalData);
        if (userId != null) {
            // Each sync gets a fresh request id; source is "launch" at startup, else "login".
            sync(FileUtils.nextId(), StatsAction.RESUME_SYNC, atStartup ? "launch" : "login");
        }
    }

    /** Whether a read list kept while nobody was signed in exists. */
    public boolean isConnected() {
        return !SyncFileStore.isUnsynced(context, DataListenerRegistry.LOCAL_ACCOUNT);
    }

    /** Syncs the given folder types; source names what started the sync, for the statistics. */
    public void sync(int requestId, SyncEntry[] types, String source) {
        // Counted before the sync starts, so syncs that later fail are counted too.
        ErrorLogger.log(context, "sync", "from", source);
        registry.sync(requestId, types);
    }
}
