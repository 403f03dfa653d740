package com.kk.poem.util;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

/**
 * 字体、繁简设置变化的通知；观察者在 update 中收到 SettingsEvent
 */
public class SettingsNotifier extends Observable {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SettingsNotifier instance;

    /**
     * Passed to observers as the update data. Type 1 means traditional Chinese is on, 2 means it
     * is off.
     */
    public static class SettingsEvent {
        /**
         * getType, getMode and getState all return this same value.
         */
        private int type;

        public SettingsEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public int getMode() {
            return type;
        }

        public int getState() {
            return type;
        }
    }

    /**
     * Synchronized so that two threads calling at once still share one instance.
     */
    public static synchronized SettingsNotifier getInstance() {
        if (instance == null) {
            instance = new SettingsNotifier();
        }
        return instance;
    }

    private SettingsNotifier() {
    }

    public void notifyChanged(Context context, int type) {
        // Observable delivers only after setChanged; without it, notifyObservers would reach no
        // one.
        setChanged();
        notifyObservers(new SettingsEvent(type));
    }

    /**
     * A font change that resets the text size closes the open screens and recreates the main
     * one, so the old observers get no more events.
     */
    public void resetTextSize() {
        deleteObservers();
    }

    /**
     * Called when the main activity goes away.
     */
    public void release() {
        deleteObservers();
    }

    // Other names the callers use for addObserver and deleteObserver.
    public void register(Observer o) { addObserver(o); }
    public void addListener(Observer o) { addObserver(o); }
    public void unregister(Observer o) { deleteObserver(o); }
    public void removeObserver(Observer o) { deleteObserver(o); }
    public void removeListener(Observer o) { deleteObserver(o); }
}
