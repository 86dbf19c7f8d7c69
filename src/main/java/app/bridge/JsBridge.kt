/*
 * Exposes to a page's JavaScript one method per handler of a JsBridgeBuilder, passing each call
 * and its string argument on unchanged. The builder is read when each call arrives, so a handler
 * set after the bridge is made still runs. A handler left null turns its call into a no-op.
 */
package app.bridge

import android.webkit.JavascriptInterface

/**
 * The object a page's script calls as `house730`: each method runs the handler of the same name
 * in [callbacks].
 */
class JsBridge(private val callbacks: JsBridgeBuilder) {
    /**
     * Only methods with this annotation are visible to the page's script. WebView calls them on
     * its own bridge thread, not the main thread, so handlers that touch views must post their
     * work to the main thread.
     */
    @JavascriptInterface
    fun openUserLogin() {
        callbacks.openUserLoginCallback?.invoke()
    }

    @JavascriptInterface
    fun openLogin() {
        callbacks.openLoginCallback?.invoke()
    }

    @JavascriptInterface
    fun openBrowser(url: String?) {
        // The url arrives exactly as the script passed it, null included; the handler decides what
        // to do with it.
        callbacks.openBrowserCallback?.invoke(url)
    }

    @JavascriptInterface
    fun open(url: String?) {
        callbacks.openCallback?.invoke(url)
    }

    @JavascriptInterface
    fun close() {
        callbacks.closeCallback?.invoke()
    }

    @JavascriptInterface
    fun openTakeVideo() {
        callbacks.openTakeVideoCallback?.invoke()
    }

    @JavascriptInterface
    fun closeOverlyLogin() {
        callbacks.closeOverlyLoginCallback?.invoke()
    }

    @JavascriptInterface
    fun closeOverlyView() {
        callbacks.closeOverlyViewCallback?.invoke()
    }

    @JavascriptInterface
    fun shareText(text: String?) {
        callbacks.shareTextCallback?.invoke(text)
    }

    @JavascriptInterface
    fun shareMsg(json: String?) {
        callbacks.shareMsgCallback?.invoke(json)
    }

    @JavascriptInterface
    fun openPage(page: String?) {
        callbacks.openPageCallback?.invoke(page)
    }

    @JavascriptInterface
    fun addFunctionPoint(data: String?) {
        callbacks.addFunctionPointCallback?.invoke(data)
    }

    @JavascriptInterface
    fun flyVRMessage(json: String?) {
        callbacks.flyVRMessageCallback?.invoke(json)
    }

    @JavascriptInterface
    fun takeChat(data: String?) {
        callbacks.takeChatCallback?.invoke(data)
    }

    @JavascriptInterface
    fun inviteVr(data: String?) {
        callbacks.inviteVrCallback?.invoke(data)
    }

    @JavascriptInterface
    fun backPress() {
        // Back handling is left to the handler, which the page can use to walk its history or
        // close.
        callbacks.backPressCallback?.invoke()
    }
}
