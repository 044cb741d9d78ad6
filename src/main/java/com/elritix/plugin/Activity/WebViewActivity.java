/*
 * Shows one full-screen WebView that loads the URL passed in the launching intent's "url_info"
 * extra.
 */
package com.elritix.plugin.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Util.openWebView 로 여는 웹 페이지 화면
 */

public class WebViewActivity extends Activity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url_info"));
    }
}
