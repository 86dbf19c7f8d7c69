/*
 * WebChromeClient whose onProgressChanged is empty, so progress updates are received and dropped.
 */
package app.vr;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressWebChromeClient extends WebChromeClient {
    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        
    }
}
