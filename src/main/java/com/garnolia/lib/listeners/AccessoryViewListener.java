/*
 * Callback for a pressed accessory view, identified by an integer tag.
 */
package com.garnolia.lib.listeners;

public interface AccessoryViewListener {
	void accessoryViewPressed(int tag);
}
