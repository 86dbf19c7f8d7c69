/*
 * Drives the hosting CommonWebViewActivity's progress bar and file chooser from WebView callbacks.
 * A file chooser request parks its callback in activity.filePathCallback. It stays pending until
 * the activity answers it, or it is answered with null at once when the request's intent has no
 * MIME type.
 */
package app.vr

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity

class CommonWebChromeClient(
    val activity: CommonWebViewActivity,
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Progress from 0 to 99 updates the bar, 100 hides it, and nothing here shows it again.
        if (newProgress in 0..99) {
            activity.progressBar.progress =
                newProgress
        } else {
            activity.progressBar.visibility =
                View.GONE
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        activity.filePathCallback = filePathCallback
        fileChooserParams?.let { params ->
            params.createIntent().apply {
                type?.let {
                    if (it.contains("image")) {
                        type =
                            "image/*"
                        if (params.mode == FileChooserParams.MODE_OPEN_MULTIPLE) {
                            putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
                        }
                        activity.pick(this)
                    } else {
                        activity.startActivityForResult(
                            this,
                            100
                        )
                    }
                } ?: run {
                    // With no MIME type, the request is cancelled with null and the stored
                    // callback is cleared.
                    filePathCallback?.onReceiveValue(null)
                    activity.filePathCallback =
                        null
                }
            }
        }
        // Returning true tells the WebView that the app owns the callback stored above and will
        // answer it.
        return true
    }

}
