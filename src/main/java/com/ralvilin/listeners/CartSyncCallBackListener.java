package com.ralvilin.listeners;

/**
 * Defines Listener to handle cart synchronization
 */
public interface CartSyncCallBackListener {
    /**
     * No arguments are passed, so the listener gets nothing about the sync result.
     */
    void onCartSync();
}
