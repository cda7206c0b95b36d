/*
 * Checks that both ways into the About screen, the info icon on the login screen and the About
 * item of the main menu after a login, open WebViewActivity with its title and version.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

import com.brileza.mix.activities.WebViewActivity;

public class AboutTest extends AppTestCase {

	@Test
	public void infoIconAndMainMenuShowTitleAndVersion() throws Exception {
		Activity login = Start.launcher();
		click(login, R.id.LSImageViewInfo);
		assertShowsAbout(next(login));

		Activity main = logIn("cape", "tablemountain", "119");
		menu(main, R.id.menu_about);
		assertShowsAbout(next(main));
	}

	static void assertShowsAbout(Activity about) {
		assertEquals(WebViewActivity.class, about.getClass());
		assertEquals("About Fleet", text(about, R.id.titleTextView));
		String html = shadowOf((WebView) about.findViewById(R.id.wv_webview)).getLastLoadDataWithBaseURL().data;
		// The page doubles as the failure message, so a failed check prints what was loaded.
		assertTrue(html, html.contains("Version 1.0"));
	}
}
