/*
 * Notified after the read list loads and after an entry is added or removed.
 */
package com.kk.poem.presenter;

public interface ReadListListener {

    void onLoaded();

    void onAdded();

    void onRemoved();
}
