/*
 * Declares only the callback interface that reports a finished horizontal swipe with an int
 * reason.
 */
package com.cyletix.lib.ui.layouts;

public class HorizontalSwipeLayout {

	/*
	 * Told when a horizontal swipe has been performed, with the reason for it
	 */
	public interface OnHorizontalSwipeListener {
		void onHorizontalSwipePerformed(int reason);
	}
}
