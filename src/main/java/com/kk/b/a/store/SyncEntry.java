/*
 * Abstract base for an entry with a fixed string key, plus a count and a flags value that both
 * start at 0 and can be changed through setters. Subclasses supply the description, the type,
 * matching, derivation, readiness and how a version code is applied.
 */
package com.kk.b.a.store;

public abstract class SyncEntry {
    protected final String key;
    protected int count;
    protected int flags;

    public abstract String getDescription();

    public abstract String getType();

    public abstract SyncEntry derive(String key);

    public abstract boolean matches(String target);

    public abstract void apply(int versionCode);

    public abstract boolean isReady();

    public SyncEntry(String key) {
        this.key = key;
        this.count = 0;
        this.flags = 0;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    // Hook for subclasses; does nothing by default.
    public void reset() {
    }

    public String getKey() {
        return this.key;
    }

    public int getCount() {
        return this.count;
    }

    public int getFlags() {
        return this.flags;
    }
}
