/*
 * Hosts a VR viewing web page inside a Flutter platform view, with a native script bridge and
 * audio routing for a voice chat between a user and an agent. Flutter supplies four string
 * creation parameters. When the view is attached they are parsed, the WebView is built, and the VR
 * URL is loaded once the permission callback reports 0. Links from the page are loaded back into
 * the WebView, sent to WhatsApp, or handed to other apps, and a headset-plug receiver switches
 * audio between speaker and earpiece while the view lives. Every message back to Flutter is a
 * ChannelEvent encoded by Gson and sent through AppHolder.sendEvent.
 */
package cn.com.cyrotor.flutterhouse730.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.media.AudioManager
import android.net.Uri
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.AppHolder
import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import cn.com.cyrotor.flutterhouse730.model.ImNewEstateExtra
import cn.com.cyrotor.flutterhouse730.model.ImUserInfo
import com.growingio.android.sdk.autotrack.inject.WebViewInjector
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.house730.app.R
import fb.b_2
import io.flutter.plugin.platform.PlatformView
import jsbridge.JsBridge
import jsbridge.NativeCallbacks
import utils.Utils
import utils.WhatsAppUtils

/**
 * The lateinit fields are set only in onFlutterViewAttached, so any use of them before attach,
 * including from dispose, reaches uninitialized properties.
 */
@SuppressLint("SetJavaScriptEnabled")
class NewEstateVRView(private val context: Context?, private val createParams: Map<*, *>) : PlatformView {
    /**
     * Inflated at construction so getView can return it at once; the WebView is added to its
     * content frame only later, in setupWebView.
     */
    private var rootView: View = View.inflate(context, R.layout.activity_vr_look_web, null)
    private lateinit var mVrType: String
    private lateinit var mContent: FrameLayout
    private var placeholder = ""
    private var audioManager: AudioManager? = null
    // 注册耳机广播的 activity，也由它注销
    private var receiverActivity: Activity? = null

    private lateinit var webView: WebView
    // 用于沟通的经纪人 id
    private lateinit var imAgentId : String
    // 发起沟通的用户
    private lateinit var mImSenderUserInfo : ImUserInfo
    // 接收沟通的经纪人
    private lateinit var mImAgentUserInfo : ImUserInfo
    // 新房详情页面 扩展信息
    private lateinit var imNewEstateExtra : ImNewEstateExtra

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so this receiver also fires right after
     * registration with the current plug state. State 0 (unplugged) selects the speaker, state 1
     * selects the earpiece, and any other value is ignored.
     */
    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> { }
                Intent.ACTION_HEADSET_PLUG -> {
                    val state = intent.getIntExtra("state", 0)
                    when (state) {
                        0 -> applyAudioRoute(0)
                        1 -> applyAudioRoute(1)
                    }
                }
            }
        }
    }

    override fun getView(): View {
        return rootView
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        mContent = rootView.findViewById(R.id.content);

        // Throws NullPointerException when the view was created with a null context.
        webView = context?.let { WebView(it) }!!
        mContent.addView(webView)

        val nativeCallbacks = NativeCallbacks().apply {

            // Each string the page reports is forwarded to Flutter unchanged as a VR_GIO_TRACK
            // event.
            onAddFunctionPoint {  s ->
                run {
                    Utils.log("onAddFunctionPoint == " + s)
                    sendGioTrack(s)
                }
            }

            onTakeChat { s ->
                run {
                    AppHolder.currentActivity()?.runOnUiThread {
                        Utils.log("onTakeChat")
                    }
                }
            }

            onInviteVr { s ->
                run {
                    Utils.log("onInviteVR")
                }
            }

            onBackPress {
                run {
                    // WebView history methods must run on the UI thread, hence the hop. When there
                    // is no page to go back to, Flutter is asked to close this page instead.
                    AppHolder.currentActivity()?.runOnUiThread {
                        if (webView.canGoBack()) {
                            webView.goBack()
                        } else {
                            sendFinishPage() }
                    }
                }
            }

            onShareText { s ->
                run {
                    AppHolder.currentActivity()?.runOnUiThread {
                        Utils.log("onShareText")
                    }
                }
            }


        };

        val jsBridge = JsBridge(nativeCallbacks)

        // Remote debugging of web contents is turned on only for builds whose manifest marks the
        // app debuggable.
        WebView.setWebContentsDebuggingEnabled(webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0);
        // Background colour 0 is fully transparent, so the Flutter content behind the view shows
        // until the page paints.
        webView.setBackgroundColor(0)
        webView.background?.alpha = 0;
        val webSettings = webView.settings

        //设置自适应屏幕，两者合用
        webSettings.useWideViewPort = true //将图片调整到适合webview的大小
        webSettings.loadWithOverviewMode = true //缩放至屏幕的大小
        //缩放操作
        webSettings.supportZoom = true //支持缩放，默认为true。是下面那个的前提。
        webSettings.builtInZoomControls = true //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.displayZoomControls = false //隐藏原生的缩放控件
        //其他细节操作
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.javaScriptEnabled = true //支持js
        //使用localStorage则必须打开
        webSettings.domStorageEnabled = true
        //排版适应
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSettings.databaseEnabled = true
        // Pages served over https may not load http subresources.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        //自定义UA
        webSettings.userAgentString = webSettings.userAgentString + ";house730"

        // Every branch returns true, so the WebView never follows a link by itself. URLs that stay
        // in the view are loaded again explicitly with loadUrl.
        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    val uri = Uri.parse(it)
                    // sms and tel links are handed to the system as ACTION_VIEW intents and never
                    // load in the page.
                    when(uri.scheme) {
                        "sms", "tel" ->{
                            AppHolder.currentActivity()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                            return true
                        }
                        "https" ->{
                            when(uri.host) {
                                // wa.me 链接：已安装 WhatsApp 时直接发送，否则交给系统打开
                                "wa.me" ->{
                                    val activity = AppHolder.currentActivity()
                                    when(activity != null && WhatsAppUtils.isInstalled(activity)){
                                        true -> {
                                            val waMe = uri.lastPathSegment
                                            val waText = uri.getQueryParameter("text")
                                            if (!(waMe.isNullOrEmpty() || waText.isNullOrEmpty())){
                                                val act = AppHolder.currentActivity() ?: return true
                                                WhatsAppUtils.send(act, waMe, waText)
                                                return true
                                            }
                                            return true
                                        }
                                        false ->{
                                            val pushUri = Uri.parse(it)
                                            val pushIntent = Intent(Intent.ACTION_VIEW, pushUri)
                                            AppHolder.currentActivity()?.startActivity(pushIntent)
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // 其他站点的页面交给系统打开，不带 house730 桥
                    if (uri.host != null && uri.host != Uri.parse(imNewEstateExtra.vrUrl).host) {
                        // This is reached for https links on hosts other than wa.me and for every
                        // other scheme that has a host. With vrUrl on a.example, a link to
                        // b.example leaves the app, while links on a.example or links with no host
                        // load here.
                        AppHolder.currentActivity()?.startActivity(Intent(Intent.ACTION_VIEW, uri))
                        return true
                    }
                    // The injector call is paired with loadUrl here, as in startVr, so the
                    // GrowingIO SDK sees each URL this view loads.
                    WebViewInjector.webkitWebViewLoadUrl(webView, it)
                    webView.loadUrl(it)
                }
                return true
            }
        }
        // Page script reaches the callbacks above as window.house730, the same name appended to
        // the user agent.
        webView.addJavascriptInterface(jsBridge, "house730")
    }

    /**
     * Turns the speakerphone off and switches to communication mode, so voice plays through the
     * earpiece or a wired headset.
     */
    private fun useEarpiece() {
        audioManager?.run {
            if (isSpeakerphoneOn) {
                isSpeakerphoneOn = false
            }

            mode = AudioManager.MODE_IN_COMMUNICATION

            if (isBluetoothOn()) {
                startBluetoothSco()
                isBluetoothScoOn = true
            }
        }
    }

    fun isBluetoothOn(): Boolean {
        return false
    }

    /**
     * Mirrors useEarpiece: it turns the speakerphone on and keeps communication mode.
     */
    private fun useSpeaker() {
        audioManager?.run {
            if (!isSpeakerphoneOn) {
                isSpeakerphoneOn = true
            }

            mode = AudioManager.MODE_IN_COMMUNICATION

            if (isBluetoothOn()) {
                isBluetoothScoOn = false
                stopBluetoothSco()
            }
        }
    }

    override fun onFlutterViewAttached(flutterView: View) {
        val activity = AppHolder.currentActivity()
        // AppHolder.currentActivity is read again below, so the receiver is registered on
        // whichever activity is current at that moment. That activity is kept in receiverActivity
        // so dispose unregisters from the same one.
        audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        AppHolder.currentActivity()?.let {
            val headsetFilter = IntentFilter()
            headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG)
            headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            it.registerReceiver(headsetReceiver, headsetFilter)
            receiverActivity = it
        }

        // The order matters. readParams fills imNewEstateExtra and the user info that the URL
        // filter and startVr read, and setupWebView creates the webView that startVr loads into.
        readParams()
        setupWebView()
        startVr()
    }

    /**
     * Any state other than 0 selects the earpiece; the receiver only passes 0 or 1.
     */
    private fun applyAudioRoute(state: Int) {
        if (state == 0) {
            useSpeaker()
        } else {
            useEarpiece()
        }
    }

    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
    }

    override fun onInputConnectionLocked() {
        super.onInputConnectionLocked()
    }

    override fun onInputConnectionUnlocked() {
        super.onInputConnectionUnlocked()
    }

    /**
     * If the view is disposed before attach, reading the lateinit mContent throws. The catch
     * prints the error, and webView.destroy is skipped.
     */
    override fun dispose() {
        try {
            receiverActivity?.unregisterReceiver(headsetReceiver)
            mContent.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reset()
    {

    }

    /**
     * Each of the four keys must hold a String. A missing key or any other type makes the cast
     * throw, and nothing here catches it.
     */
    fun readParams() {
        mVrType = createParams["vrType"] as String;
        val imNewEstateInfoJson = createParams["imNewEstateInfoJson"] as String
        val imSenderUserInfoJson = createParams["imSenderUserInfoJson"] as String
        val imAgentUserInfoJson = createParams["imAgentUserInfoJson"] as String

        mImSenderUserInfo = parseUserInfo(imSenderUserInfoJson)
        mImAgentUserInfo = parseUserInfo(imAgentUserInfoJson)
        imNewEstateExtra = Gson().fromJson(imNewEstateInfoJson , ImNewEstateExtra::class.java)
        // startVr finishes the page without loading anything when this id is empty.
        imAgentId = mImAgentUserInfo.id

        Utils.log("mImSenderUserInfo == " + mImSenderUserInfo + ", " +
                "mImAgentUserInfo == " + mImAgentUserInfo + ", " +
                "imNewEstateExtra == " + imNewEstateExtra)
    }

    /**
     * Absent keys become empty strings. Input that is not a JSON object throws from asJsonObject.
     */
    fun parseUserInfo(imUserJson: String): ImUserInfo {
        var userInfo : JsonObject = JsonParser().parse(imUserJson).asJsonObject;
        val userName = userInfo.get("userName")?.asString ?: ""
        val nickName = userInfo.get("nickName")?.asString ?: ""
        val imagePath = userInfo.get("imagePath")?.asString ?: ""
        return ImUserInfo(userName, nickName, imagePath)
    }

    /**
     * The listener receives 0 from the d callback and 1 from the c callback; startVr treats only 0
     * as leave to continue.
     */
    private fun requestRecordPermission(listener : (Int) -> Unit) {
        b_2
            .b(AppHolder.currentActivity())
            .a()
            .a(Manifest.permission.RECORD_AUDIO)
            .d {
                listener.invoke(0)
            }
            .c {
                listener.invoke(1)
            }.start()
    }

    /**
     * With an empty vrUrl or agent id, Flutter is told to close the page before
     * requestRecordPermission is ever called.
     */
    private fun startVr() {

        reset()
        val vrUrl = imNewEstateExtra.vrUrl
        if (vrUrl.isNullOrEmpty() || imAgentId.isEmpty()) {
            sendFinishPage()
            return
        }

        requestRecordPermission { result ->
            if (result == 0) {
                // For example, vrType vr_type_took_look_from_new_estate_detail adds hid and
                // imRecId after whatever Utils.buildUrl produced, then vr_channel 新盤, vr_page
                // 選擇代理頁 and vr_location 選擇代理_VRChat. An unknown vrType gets only hid and imRecId.
                val builder = Utils.buildUrl(vrUrl, mImSenderUserInfo.id)
                    .appendQueryParameter("hid", imNewEstateExtra.vrId)
                    .appendQueryParameter("imRecId", imAgentId)

                when (mVrType) {
                    "vr_type_took_look_from_chat" -> {
                        builder
                            .appendQueryParameter("vr_channel", "消息")
                            .appendQueryParameter("vr_page", "消息詳情頁")
                            .appendQueryParameter("vr_location", "消息詳情_開始VRChat")
                    }
                    "vr_type_took_look_from_new_estate_detail" -> {
                        builder
                            .appendQueryParameter("vr_channel", "新盤")
                            .appendQueryParameter("vr_page", "選擇代理頁")
                            .appendQueryParameter("vr_location", "選擇代理_VRChat")
                    }
                }
                val url = builder.build().toString()
                WebViewInjector.webkitWebViewLoadUrl(webView, url)
                webView.loadUrl(url)
            } else {
                // On result 1 the user sees a toast and Flutter is asked to close the page, so no
                // VR URL is loaded.
                Utils.toast("請開啟錄音權限")

                sendFinishPage()
            }
        }
    }

    private fun sendGioTrack(url: String) {

        // Flutter receives the page's string as the payload of a VR_GIO_TRACK event.
        val channelEvent = ChannelEvent("VR_GIO_TRACK", url);
        val json = Gson().toJson(channelEvent)
        AppHolder.sendEvent(json)
    }

    /**
     * 向flutter发送关闭页面
     */
    private fun sendFinishPage()
    {
        // The event name and the payload are both the string VR_FINISH_PAGE.
        val channelEvent = ChannelEvent("VR_FINISH_PAGE", "VR_FINISH_PAGE");
        val json = Gson().toJson(channelEvent)
        AppHolder.sendEvent(json)
    }
}
