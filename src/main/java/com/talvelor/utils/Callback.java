package com.talvelor.utils;

/**
 * Called on the main thread once a weather sync has stored new data.
 */
public interface Callback {
    /**
     * Takes no arguments, and there is no failure callback.
     */
    void onSuccess();
}
