package com.kk.poem.data.poem;

import com.kk.b.a.store.SyncKeyPair;

import java.util.Comparator;

/**
 * A poem in the read list, as the sync store keeps it: the poem id is the item id, and the time it
 * was added is the item data. version is 1 while the poem is in the read list, else 0.
 */
public class FavoriteRecord extends SyncKeyPair {
    /** The metadata of the read list's folder type. */
    static final String TYPE = "favorite";
    /** The one folder of the read list. */
    private static final String FOLDER_ID = "default";

    public int poemId;

    /**
     * A non-numeric id such as "abc" leaves poemId 0; "123" gives 123.
     */
    public FavoriteRecord(String id, String addTime) {
        super(id, addTime);
        try {
            poemId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            poemId = 0;
        }
    }

    public static FavoriteRecord ofPoem(int poemId) {
        // The add time is milliseconds since the epoch, written as a decimal string.
        return new FavoriteRecord(String.valueOf(poemId), String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public SyncKeyPair derive(String first, String second) {
        return new FavoriteRecord(first, second);
    }

    @Override
    public boolean matches(String target) {
        // Compares the id only, so one poem matches whatever its add time.
        return first.equals(target);
    }

    @Override
    public String getTag() {
        return FOLDER_ID;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * An unreadable add time counts as 0, sorting that item as the oldest.
     */
    long getAddTime() {
        try {
            return Long.parseLong(second);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Orders read-list items by the time they were added. */
    public static class FavoriteComparator implements Comparator<SyncKeyPair> {
        private final boolean ascending;

        public FavoriteComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(SyncKeyPair a, SyncKeyPair b) {
            // Both items must be FavoriteRecords. Long.compare gives -1, 0 or 1, so negating is
            // safe: add times 5 and 9 give -1 ascending, 1 descending.
            int order = Long.compare(((FavoriteRecord) a).getAddTime(), ((FavoriteRecord) b).getAddTime());
            return ascending ? order : -order;
        }
    }
}
