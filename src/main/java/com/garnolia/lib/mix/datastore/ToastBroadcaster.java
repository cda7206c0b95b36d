/*
 * Declares how ToastObserver listeners are registered and removed, and how a text message is
 * broadcast to them.
 */
package com.garnolia.lib.mix.datastore;

public interface ToastBroadcaster {
    public void registerToastObserver(ToastObserver toastObserver);
    public void removeToastObserver(ToastObserver toastObserver);
    public void broadcastToastToObservers(String message);
}
