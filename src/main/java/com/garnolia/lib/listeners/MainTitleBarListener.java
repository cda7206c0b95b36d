/*
 * Callback passing the selected item when the title bar list is clicked.
 */
package com.garnolia.lib.listeners;

public interface MainTitleBarListener {
	void titleBarListClicked(int selectedItem);
}
