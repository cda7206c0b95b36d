package com.garnolia.lib.mix.datastore;

/**
 * Provide notification for toast events
 */
public interface ToastObserver {
    /**
     * Called to provide a component with message to display as a toast
     */
    public void doToast(final String message);
}
