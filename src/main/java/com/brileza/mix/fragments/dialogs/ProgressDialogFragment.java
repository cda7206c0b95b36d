/*
 * Wraps a ProgressDialog in a dialog fragment whose title, message, indeterminate and cancelable
 * settings live in the arguments Bundle. newInstance stores them, show attaches the fragment under
 * TAG when an activity is given, and onCreateDialog reads the settings back through the getters
 * each time the dialog is built.
 */
package com.brileza.mix.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ProgressDialogFragment extends SherlockDialogFragment {

	public static final String TAG = ProgressDialogFragment.class.getName();
	
	public static ProgressDialogFragment newInstance(String title, String message, boolean indeterminate, boolean cancelable){
		ProgressDialogFragment newFragment = new ProgressDialogFragment();
		
		// The settings go into arguments rather than fields, so they are still there when the
		// system recreates the fragment and calls onCreateDialog again.
		Bundle args = new Bundle();
		
		args.putString("PROGRESS_DIALOG_TITLE", title);
		args.putString("PROGRESS_DIALOG_MESSAGE", message);
		args.putBoolean("PROGRESS_DIALOG_INDETERMINATE", indeterminate);
		args.putBoolean("PROGRESS_DIALOG_CANCELABLE", cancelable);
		
		newFragment.setArguments(args);
		newFragment.setCancelable(cancelable);
		newFragment.setRetainInstance(true);
		
        return newFragment;
	}
	
	public static ProgressDialogFragment show (SherlockFragmentActivity context, String title, String message, 
			boolean indeterminate, boolean cancelable){

		ProgressDialogFragment newFragment = newInstance(title, message, indeterminate, cancelable);
		// With a null activity the fragment is returned without being shown, so the caller must
		// show it later or drop it.
		if(context != null)
			newFragment.show(context.getSupportFragmentManager(), TAG);
		
        return newFragment;
	}
	
	public String getTitle(){
		return (getArguments() == null) ? null : getArguments().getString("PROGRESS_DIALOG_TITLE");
				
	}
	
	/**
	 * Missing arguments and a missing message both give an empty string, whereas getTitle returns
	 * null in the same cases and both flag getters fall back to false.
	 */
	public String getMessage(){
		return (getArguments() == null) ? "" : (getArguments().getString("PROGRESS_DIALOG_MESSAGE") == null) ? "" 
				: getArguments().getString("PROGRESS_DIALOG_MESSAGE") ;	}
	
	public boolean getIndeterminateFlag(){
		return (getArguments()) == null ? false : getArguments().getBoolean("PROGRESS_DIALOG_INDETERMINATE");
				
	}
	
	public boolean getCancelableFlag(){
		return (getArguments() == null) ? false : getArguments().getBoolean("PROGRESS_DIALOG_CANCELABLE");
				
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		ProgressDialog dialog = new ProgressDialog(getSherlockActivity());
		
		dialog.setTitle(getTitle()); 
		dialog.setMessage(getMessage()); 
		dialog.setIndeterminate(getIndeterminateFlag());  
		dialog.setCancelable(getCancelableFlag());
		
		return dialog;
	}
}
