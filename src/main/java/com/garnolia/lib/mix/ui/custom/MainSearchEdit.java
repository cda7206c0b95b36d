package com.garnolia.lib.mix.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Main search field class 
 */
public class MainSearchEdit extends EditText {
	/**
	 * Null until setOnEditTextImeBackListener is called. While it is null, back keys go through
	 * the normal path.
	 */
	private EditTextImeBackListener mOnImeBack;

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MainSearchEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public MainSearchEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Constructor
	 * @param context
	 */
	public MainSearchEdit(Context context) {
		super(context);

	}

	/* (non-Javadoc)
	 * @see android.widget.EditText#onFocusChanged(boolean, int, android.graphics.Rect)
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onKeyPreIme(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release of the back key reaches the listener. The press and every other key
		// fall through to the call below.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (mOnImeBack != null) {
					// The listener gets the current text, and its return value decides whether the
					// back key counts as handled.
					return mOnImeBack.onImeBack(this, this.getText().toString());
				}
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * Interface defining the EditTextImeBack behaviour.
	 *
	 */
	public interface EditTextImeBackListener {
		/**
		 * Event on Ime back
		 * @param ctrl
		 * @param text
		 * @return
		 */
		public boolean onImeBack(MainSearchEdit ctrl, String text);
	}

	/**
	 * Set a new listener for the ime back event
	 * @param listener
	 */
	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}
}
