/*
 * Shows a web page full-screen inside an activity and links it to the meeting SDK. onCreate reads
 * the URL and user ids from the intent, builds and configures a WebView, exposes a JavaScript
 * bridge to the page, registers a meeting listener and then loads the page. Hardware volume keys
 * are intercepted and routed to the voice-call stream. onDestroy detaches and destroys the
 * WebView.
 */
package com.telveza.vrhouse.vrviewsdk.webactivity

import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import sdk.vrview.meeting.core.MeetingErrorEnum
import sdk.vrview.meeting.core.MeetingEventListener
import sdk.vrview.meeting.core.MeetingManager
import sdk.vrview.meeting.core.SdkIdRes
import sdk.vrview.meeting.core.SdkLayoutRes
import sdk.vrview.meeting.core.jsbridge.JsBridgeHandler
import sdk.vrview.meeting.core.jsbridge.JsBridgeInterface

class IMWebViewActivity : AppCompatActivity() {

    lateinit var webUrl: String
    var callUserId = ""
    var userId = ""
    lateinit var mWebView : WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(SdkLayoutRes.imWebViewActivity)
        // A missing "url" extra falls back to an empty string, which is still passed to loadUrl
        // below.
        webUrl = intent.getStringExtra("url") ?: ""
        callUserId = intent.getStringExtra("callUserId") ?: ""
        userId = intent.getStringExtra("userId") ?: ""

        // The WebView is built with the application context and added to the layout's container
        // only after it is fully configured.
        mWebView = WebView(applicationContext)
        mWebView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val webSettings = mWebView.settings
        //支持js脚本
        webSettings.javaScriptEnabled = true
        //设置字符编码
        webSettings.defaultTextEncodingName = "GBK"
        //设置缓存
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        //设置字体大小
        webSettings.textZoom = 100
        //设置缓存
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        //支持文件操作
        webSettings.allowFileAccess = true
        webSettings.loadsImagesAutomatically = true
        webSettings.allowContentAccess = true
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.webViewClient = WebViewClient()
        val jsBridgeHandler = JsBridgeHandler(this, mWebView)
        // Page scripts reach the bridge through the global name JavaScriptApi, and the handler
        // gets both this activity and the WebView.
        mWebView.addJavascriptInterface(JsBridgeInterface(jsBridgeHandler), "JavaScriptApi")
        // The listener is set on the shared MeetingManager instance, and only the end-of-meeting
        // callback acts, closing this activity.
        MeetingManager.instance.setEventListener(object : MeetingEventListener {
            override fun onMeetingStart() {}

            override fun onMeetingEnd() {
                finish()
            }

            override fun onError(errorEnum: MeetingErrorEnum) {}

            override fun onMeetingResume() {}

            override fun onMeetingPause() {}

            override fun onMeetingJoined(meetingId: String) {}

            override fun onMeetingLeave() {}
        })

        val root = findViewById<RelativeLayout>(SdkIdRes.webContainer)
        root.addView(mWebView)
        mWebView.loadUrl(webUrl)

        // Assigned last in onCreate, and adjustVolume does nothing until then because of its safe
        // call.
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
    }

    var audioManager: AudioManager? = null
    /**
     * Raises or lowers the voice-call stream by one step and shows the system volume UI.
     */
    fun adjustVolume(volUp: Boolean) {
        audioManager?.adjustStreamVolume(
            AudioManager.STREAM_VOICE_CALL,
            if (volUp) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER,
            AudioManager.FLAG_SHOW_UI
        )
    }

    override fun onDestroy() {
        try {
            mWebView.clearHistory()
            // Detach before destroy; any exception here, such as a failed cast, is logged so
            // super.onDestroy still runs.
            val parent = mWebView.parent as ViewGroup
            parent.removeView(mWebView)
            mWebView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the volume keys so the default stream is not also changed, and
        // every other key goes to the superclass.
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                adjustVolume(true)
                true
            }

            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                adjustVolume(false)
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }
}
