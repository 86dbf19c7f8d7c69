// Stand-in for the GrowingIO analytics SDK (not served): hooks that do nothing here.
package com.growingio.android.sdk.autotrack.inject;

import android.webkit.WebView;

import java.util.Map;

/** Hooks the SDK puts before each WebView load; the loads themselves stay with the caller. */
public final class WebViewInjector {
    private WebViewInjector() {
    }

    public static void webkitWebViewLoadUrl(WebView webView, String url) {
    }

    public static void webkitWebViewLoadUrl(WebView webView, String url, Map<String, String> headers) {
    }
}
