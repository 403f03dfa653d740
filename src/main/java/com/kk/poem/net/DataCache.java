package com.kk.poem.net;

import android.util.SparseIntArray;

/**
 * A screen's request state: the tag its requests carry (so that they can be cancelled together)
 * and the page numbers it has already loaded.
 */
public class DataCache {
    /**
     * A new object per instance, so no other screen's requests share this tag.
     */
    public final Object tag = new Object();
    /**
     * Keyed by page number.
     */
    public final SparseIntArray loadedPages = new SparseIntArray();
}
