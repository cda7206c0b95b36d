package com.garnolia.lib.mix.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brileza.mix.R;
import com.garnolia.lib.mix.miscellaneous.Strings;

/**
 * Title bar class used for displaying screen information
 */
public class TitleBar extends LinearLayout {
	private Context mContext;

	private TextView titleText;
	private ProgressBar progressBar;

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// In the layout editor nothing is inflated, so titleText and progressBar stay null. The
		// title and loading methods need a real runtime instance.
		if (!isInEditMode()) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.titlebar, null, true);
			addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	
			titleText = (TextView) v.findViewById(R.id.TitleBarHeaderText);
			progressBar = (ProgressBar) v.findViewById(R.id.TitleBarProgressBar);
			// Hidden until startLoading is called.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Constructor
	 * @param context
	 */
	public TitleBar(Context context) {
		// Inflates nothing. The title and loading methods need the two-argument constructor.
		super(context);
	}

	/**
	 * Returns the title currently displayed
	 * @return the current title
	 */
	public String getTitle() {
		return titleText.getText().toString();
	}

	/**
	 * Sets the title for the title bar to display 
	 * @param title 
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * Shows the progress bar and a refreshing notice
	 */
	public void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
		// Each call shows a new toast, even if loading is already shown.
		Toast.makeText(getContext(), Strings.REFRESHING, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hides the progress bar
	 */
	public void stopLoading() {
		progressBar.setVisibility(View.INVISIBLE);
	}


}
