/*
 * Shows an HTML string, passed in the "WEB_VIEW_CONTENT" extra, inside a WebView, and sets the
 * title from "TITLE_TEXT". If the content is missing, an empty page is loaded; the title may
 * remain null.
 */
package com.garnolia.fleet.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.brileza.mix.R;
import com.garnolia.lib.mix.ui.custom.TitleBar;

public class WebViewActivity extends ABaseActivity {

	TitleBar titleBar;
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle extras = this.getIntent().getExtras();

		String titleText = null;
		String webViewTxt = null;

		if (extras != null) {

			titleText = extras
					.getString("TITLE_TEXT");

			webViewTxt = extras
					.getString("WEB_VIEW_CONTENT");
		}

		// Missing content becomes an empty string, so loadData always receives a non-null
		// document.
		if (webViewTxt == null) {

			webViewTxt = "";
		}

		setContentView(R.layout.webviewview);
		setTitleText(titleText);

		webView = (WebView)findViewById(R.id.wv_webview);
		webView.loadData(webViewTxt, "text/html", "utf-8");
	}
}
