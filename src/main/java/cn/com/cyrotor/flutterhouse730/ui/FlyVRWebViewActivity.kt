/*
 * Hosts a WebView for one url from the intent, with an optional cookie, and sends the current app
 * language to the page as a request header on the first load. onCreate binds mContent and then
 * calls init, which reads url, builds and configures the WebView, attaches the JsBridge and loads
 * the page. Bridge callbacks send login and share events as Gson-encoded ChannelEvent JSON through
 * LanguageChannelPlugin.eventSink, load pages in the same view or close the activity, and pass
 * other actions to FlyVRBridgeCallback.
 */
package cn.com.cyrotor.flutterhouse730.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.bridge.JsBridge
import app.bridge.JsBridgeBuilder
import app.plugin.channel.LanguageChannelPlugin
import cn.com.cyrotor.flutterhouse730.R
import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import com.google.gson.Gson
import com.growingio.android.sdk.autotrack.inject.WebViewInjector
import app.locale.LanguageConfig
import app.vr.FlyVRBridgeCallback
import app.vr.ProgressWebChromeClient
import app.vr.SimpleWebViewClient

class FlyVRWebViewActivity : AppCompatActivity() {
    var url: String? = null
    private lateinit var webView: WebView
    lateinit var mContent: FrameLayout

    fun shareText(text: String) {
        runOnUiThread {
            LanguageChannelPlugin.eventSink?.success(Gson().toJson(ChannelEvent("share", text)))
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun init() {
        // init must run after mContent is bound in onCreate, because it adds the new WebView to
        // it.
        url = intent.getStringExtra("url")
        webView = WebView(this)
        mContent.addView(webView)
        val webSetting = webView.settings
        webSetting.run {
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // The user agent gets two markers added, so pages can detect both the app and the
            // Android host.
            userAgentString = "$userAgentString;house730;flutter-android"
            blockNetworkImage = false
            loadsImagesAutomatically = true
            textZoom = 100
        }
        val jsBridge = JsBridge(JsBridgeBuilder().apply {
            openUserLoginCallback = {
                LanguageChannelPlugin.eventSink?.success(Gson().toJson(ChannelEvent("login", "login")))
            }
            openBrowserCallback = { url ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            // Sends the same login event as openUserLoginCallback.
            openLoginCallback = {
                LanguageChannelPlugin.eventSink?.success(Gson().toJson(ChannelEvent("login", "login")))
            }
            openCallback = { url ->
                url?.let { webView.loadUrl(it) }
            }
            closeCallback = { finish() }
            shareTextCallback = FlyVRBridgeCallback(this@FlyVRWebViewActivity, 0)
            flyVRMessageCallback = FlyVRBridgeCallback(this@FlyVRWebViewActivity, 1)
            openPageCallback = FlyVRBridgeCallback(this@FlyVRWebViewActivity, 2)
            addFunctionPointCallback = FlyVRBridgeCallback(this@FlyVRWebViewActivity, 3)
        })
        webView.webViewClient = SimpleWebViewClient(webView)
        webView.webChromeClient = ProgressWebChromeClient()
        webView.addJavascriptInterface(jsBridge, "house730")
        val isNeedCookie = intent.getBooleanExtra("isNeedCookie", false)
        val cookie = intent.getStringExtra("cookie")
        url?.let {
            if (isNeedCookie && !cookie.isNullOrEmpty()) {
                CookieManager.getInstance().apply {
                    setAcceptCookie(true)
                    removeSessionCookies { }
                    removeAllCookies { }
                    // As in the other web activity, the cookie replaces all existing cookies, and
                    // only when isNeedCookie is true and the cookie is non-empty.
                    setCookie(it, cookie)
                }.flush()
            }
            //h5传入语言类型
            val lang = LanguageConfig.currentLanguage
            // zh_Hans_CN maps to "zh-cn" and en_US to "en-us"; zh_Hant_TW and any other value map
            // to "zh-hk".
            val langParam = when (lang) {
                "zh_Hans_CN" -> "zh-cn"
                "zh_Hant_TW" -> "zh-hk"
                "en_US" -> "en-us"
                else -> "zh-hk"
            }
            // The header map is sent only with this first request, so later navigations inside the
            // page do not carry it.
            val extraH = mutableMapOf("language" to langParam)

            // The autotrack injector sees the same url and headers before the WebView loads them.
            WebViewInjector.webkitWebViewLoadUrl(webView, it, extraH)
            webView.loadUrl(it, extraH)
        }
    }

    override fun onBackPressed() {
        // Back goes through the page history before closing the activity.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_flyvr)
        mContent = findViewById(R.id.content)
        init()
    }

    override fun onDestroy() {
        // The WebView is detached from mContent before it is destroyed.
        mContent.removeAllViews()
        webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
