/*
 * Shows one web page in a WebView, using the "url" and "page_title" arguments read in onCreate.
 * The WebView is built in code in onViewCreated, follows the fragment's pause and resume, and is
 * destroyed in onDestroy.
 */
package com.kk.planet.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.ui.BaseDialogFragment;
import com.kkplanet.chat.R;

public class WebFragment extends BaseDialogFragment {

    /**
     * These empty defaults mean a missing argument loads "" and shows an empty title.
     */
    private String url = "";
    private String pageTitle = "";
    private WebView webView;
    private FrameLayout container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url", "");
            pageTitle = getArguments().getString("page_title", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meet_web_fragment, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView and drops the reference, so later onPause and onResume calls skip
        // it; the container is then emptied.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (this.container != null) {
            this.container.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause and resume so the WebView pauses and resumes its page work
        // with it.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.getWindow().setStatusBarColor(Color.LTGRAY);
        container = view.findViewById(R.id.container);
        // Built with the MeetPlanetApp instance rather than the activity, then added to the
        // container from the layout.
        webView = new WebView(MeetPlanetApp.getInstance());
        container.addView(webView);
        WebSettings settings = webView.getSettings();
        // Turns the wide viewport on, uses the default cache mode and disables zoom.
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        // Removes the named JavaScript interfaces before the page is loaded.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.loadUrl(url);
        ((TextView) view.findViewById(R.id.tv_title)).setText(pageTitle);
        // Back closes the fragment with the default animation.
        view.findViewById(R.id.iv_back).setOnClickListener((v) -> WebFragment.this.playDefaultAnimation());
    }


}
