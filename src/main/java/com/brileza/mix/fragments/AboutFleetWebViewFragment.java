/*
 * Shows an HTML string in a WebView under a title. Both come from the argument Bundle keys
 * TITLE_TEXT and WEB_VIEW_CONTENT. The factories either build that Bundle or take an activity's
 * extras as they are, and the getters turn a missing Bundle or key into "". The title is set while
 * the view is built and set again on the action bar once the activity is created.
 */
package com.brileza.mix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brileza.mix.R;

public class AboutFleetWebViewFragment extends ABaseFragment {

    public static AboutFleetWebViewFragment newInstance(String title, String content) {
        AboutFleetWebViewFragment f = new AboutFleetWebViewFragment();

        Bundle args = new Bundle();
        args.putString("TITLE_TEXT", title);
        args.putString("WEB_VIEW_CONTENT", content);
        f.setArguments(args);

        return f;
    }



    /**
     * Expects extras that use the same TITLE_TEXT and WEB_VIEW_CONTENT keys. With null extras,
     * both getters return "".
     */
    public static AboutFleetWebViewFragment newInstance(Bundle extras) {
        AboutFleetWebViewFragment f = new AboutFleetWebViewFragment();
        if (extras != null) {
            f.setArguments(extras);
        }
        return f;
    }

    public String getTitle() {
        String title = "";
        // With no arguments, such as when newInstance got null extras, the title is "".
        if (getArguments() == null) {
            title = "";
        } else {
            title = getArguments().getString("TITLE_TEXT");
            if (title == null)
                title = "";
        }
        return title;
    }

    public String getContent() {
        String content = "";
        if (getArguments() == null) {
            content = "";
        } else {
            // A missing key gives "", so the WebView is always given a string.
            content = getArguments().getString("WEB_VIEW_CONTENT");
            if (content == null)
                content = "";
        }
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to have a support action bar; it runs after onCreateView has already
        // set the same title through the base class.
        getSherlockActivity().getSupportActionBar().setTitle(getTitle());
    }

    /**
     * Does not call the base onCreateView, so there is no loader overlay, and setLoading would
     * only change the spinner, the menu and the enabled views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.webviewview, container, false);
        WebView webView = (WebView) baseView.findViewById(R.id.wv_webview);
        // The content is loaded as UTF-8 text/html with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, getContent() != null ? getContent() : "", "text/html", "utf-8", null);
        setTitleText(getTitle());
        setHomeAsUpEnabled(true);
        return baseView;
    }


}
