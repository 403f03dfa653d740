package com.kk.poem.data.poem;

import com.kk.b.a.store.SyncEntry;

/**
 * The folder types that the read list syncs and reads, and the sync errors it tells apart.
 */
public class StatsAction {
    /** The server's status for data in a format (dataVer) that it does not take. */
    private static final int FORMAT_UNSUPPORTED = 415;

    /** The read list's folder type. */
    public static final SyncEntry syncKeys = new FolderType(FavoriteRecord.TYPE);
    /** Synced when the user taps sync. */
    public static final SyncEntry[] CLICK_SYNC = {syncKeys};
    /** Synced after signing in, and read when the read list shows. */
    public static final SyncEntry[] RESUME_SYNC = {syncKeys};

    public static boolean isFormatUnsupported(int errorCode) {
        // Compares against the raw status the sync server returned.
        return errorCode == FORMAT_UNSUPPORTED;
    }

    /** A folder type, known by its metadata name. */
    private static class FolderType extends SyncEntry {
        FolderType(String key) {
            super(key);
        }

        @Override
        public String getDescription() {
            // Description and type are both the metadata name, so a folder type is known by its
            // key alone.
            return key;
        }

        @Override
        public String getType() {
            return key;
        }

        @Override
        public SyncEntry derive(String key) {
            // A derived type keeps only the key; nothing else is carried over.
            return new FolderType(key);
        }

        @Override
        public boolean matches(String target) {
            // Exact, case-sensitive match on the metadata name.
            return key.equals(target);
        }

        // Nothing to upgrade: the stored format has one version.
        @Override
        public void apply(int versionCode) {
        }

        @Override
        public boolean isReady() {
            return true;
        }
    }
}
