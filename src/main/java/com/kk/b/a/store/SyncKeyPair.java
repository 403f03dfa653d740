/*
 * Abstract base for a value identified by two fixed strings, first and second, plus a version that
 * starts at 0 and can be changed. Subclasses decide the tag, the type, how a target string
 * matches, and how a new pair is derived.
 */
package com.kk.b.a.store;

public abstract class SyncKeyPair {
    protected final String first;
    protected final String second;
    protected int version;

    public abstract SyncKeyPair derive(String first, String second);

    public abstract boolean matches(String target);

    public abstract String getTag();

    public abstract String getType();

    public SyncKeyPair(String first, String second) {
        this.first = first;
        this.second = second;
        this.version = 0;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    // Hook for subclasses; does nothing by default.
    public void reset() {
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public int getVersion() {
        return this.version;
    }
}
