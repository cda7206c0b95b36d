package com.garnolia.lib.listeners;

import android.app.Dialog;

/** Listener for dialogs shown on screen. Any classes that implement the DialogListener should 
 *  implement closeDialog and submitAction.
 */
public interface DialogListener {

	/**
	 * Receives the dialog to close. submitAction receives an int tag.
	 */
	public void closeDialog(Dialog dialog);
	public void submitAction(int tag);
	
}
