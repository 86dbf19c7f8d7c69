/*
 * Screen that shows a VR web page in a WebView created in code, using sender, agent and estate
 * JSON strings from the launching intent. onCreate parses the extras, registers a headset receiver
 * that switches the speakerphone and configures the WebView with the JsBridge exposed as house730.
 * It finishes early if the VR URL or agent id is empty. Otherwise it checks microphone permission,
 * directly or through a headless PermissionFragment, and runs VrLoadTask with 0 when granted or 1
 * when denied. The WebView follows the activity's pause, resume and destroy, and back presses do
 * nothing.
 */
package cn.com.cyrotor.flutterhouse730.ui

import app.util.AppLogger

import app.vr.ActivityRunnable
import app.vr.VrJsCallbacks
import app.vr.VrLoadTask
import app.vr.VrTakeLookCallback
import app.vr.VrWebViewClient

import app.bridge.JsBridge
import app.bridge.JsBridgeBuilder

import app.permission.request.PermissionCallback
import app.permission.request.PermissionRequestRegistry

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cn.com.cyrotor.flutterhouse730.R
import cn.com.cyrotor.flutterhouse730.model.ImNewEstateExtra
import cn.com.cyrotor.flutterhouse730.model.ImUserInfo
import cn.com.cyrotor.flutterhouse730.permission.PermissionFragment

import com.google.gson.JsonParser
import com.google.gson.Gson

class VRTakeLookActivity : AppCompatActivity() {

    /**
     * Agent id for the VR load. It is the agent JSON's userName, so an agent without that field
     * yields an empty id and the screen finishes.
     */
    private lateinit var imAgentId: String
    lateinit var imNewEstateExtra: ImNewEstateExtra
    lateinit var webView: WebView
    private var audioManager: AudioManager? = null
    lateinit var mImSenderUserInfo: ImUserInfo
    private lateinit var mImAgentUserInfo: ImUserInfo
    private lateinit var mContent: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vr_take_look)

        mContent = findViewById(R.id.contentFrame)

        val imNewEstateInfoJson = intent.getStringExtra("imNewEstateInfoJson")
        val imSenderUserInfoJson = intent.getStringExtra("imSenderUserInfoJson")
        val imAgentUserInfoJson = intent.getStringExtra("imAgentUserInfoJson")

        // Both user strings must parse to JSON objects; parseUserInfo reads only userName,
        // nickName and imagePath from them.
        mImSenderUserInfo = parseUserInfo(imSenderUserInfoJson)
        mImAgentUserInfo = parseUserInfo(imAgentUserInfoJson)
        imNewEstateExtra = Gson().fromJson(imNewEstateInfoJson, ImNewEstateExtra::class.java)
        imAgentId = mImAgentUserInfo.id

        AppLogger.log("mImSenderUserInfo == $mImSenderUserInfo, mImAgentUserInfo == $mImAgentUserInfo, imNewEstateExtra == $imNewEstateExtra")
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver runs right after registration
        // with the current plug state and sets the audio route at startup. Registration comes
        // before the early finish paths, which is why onDestroy unregisters unconditionally.
        registerReceiver(headsetReceiver, filter)

        webView = WebView(this)
        mContent.addView(webView)

        // The builder's callback fields are filled first, then JsBridge is built from the filled
        // builder. takeChatCallback and shareTextCallback get the same class with codes 0 and 1,
        // and backPressCallback gets ActivityRunnable with 2.
        val jsBridge = JsBridgeBuilder().run {
            takeChatCallback = VrTakeLookCallback(0, this@VRTakeLookActivity)
            shareTextCallback = VrTakeLookCallback(1, this@VRTakeLookActivity)
            backPressCallback = ActivityRunnable(2, this@VRTakeLookActivity)
            inviteVrCallback = VrJsCallbacks.inviteLogAltHandler
            addFunctionPointCallback = VrJsCallbacks.noOpHandler
            JsBridge(this)
        }

        // Remote inspection of the page is on only when the installed app is debuggable.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Together with the transparent color, zero alpha on any background drawable lets the
        // activity's layout show through until the page draws.
        webView.background?.alpha = 0
        webView.settings.apply {
            /**
             * 设置加载进来的页面自适应手机屏幕
             */
            loadWithOverviewMode = true
            /**
             * Sets whether the WebView should support zooming using its on-screen zoom
             * controls and gestures
             */
            setSupportZoom(true)
            /**
             * 设置此属性，可任意比例缩放
             */
            builtInZoomControls = true
            /***是否隐藏原生的缩放控件  */
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_DEFAULT
            useWideViewPort = true
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

            // Appended to the default user agent, so requests and navigator.userAgent carry the
            // ;house730 marker.
            userAgentString += ";house730"
        }
        webView.webViewClient = VrWebViewClient(this)
        // Page scripts reach jsBridge through the global object named house730.
        webView.addJavascriptInterface(jsBridge, "house730")

        val vrUrl = imNewEstateExtra.vrUrl
        // These checks run after the WebView is set up, so an early finish still leaves a WebView
        // for onDestroy to destroy.
        if (vrUrl.isNullOrEmpty()) {
            finish()
            return
        }
        if (imAgentId.isEmpty()) {
            finish()
            return
        }

        // Both permission outcomes run the same task; only the argument to its invoke differs, 0
        // for granted and 1 for denied.
        val vrAction = VrLoadTask(1, this, vrUrl, imAgentId)
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        val callback = PermissionCallback()
        callback.onGranted = { vrAction(0) }
        callback.onDenied = { vrAction(1) }
        // Each request takes a fresh code from the shared counter, and the callback is filed under
        // that code so a result carrying it can find this callback.
        val requestCode = PermissionRequestRegistry.requestCodes.getAndIncrement()
        PermissionRequestRegistry.callbacks[requestCode] = callback
        val deniedPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission)
            }
        }
        // With the microphone already granted, the granted path runs at once and no fragment is
        // added.
        if (deniedPermissions.isEmpty()) {
            callback.dispatchGranted()
            return
        }
        // Reuse the headless permission fragment if it is already attached
        var fragment = supportFragmentManager.findFragmentByTag("PermissionFragment")
        // commitNow attaches the fragment synchronously, so it belongs to the activity before
        // requestPermissionsByFragment is called on it.
        if (fragment == null) {
            fragment = PermissionFragment()
            supportFragmentManager.beginTransaction()
                .add(fragment, "PermissionFragment")
                .commitNow()
        }
        (fragment as PermissionFragment).requestPermissionsByFragment(deniedPermissions.toTypedArray(), requestCode)
    }

    /**
     * As a property initializer this runs at construction, so the receiver exists before onCreate
     * registers it.
     */
    private val headsetReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED == action) {
                // Bluetooth headset state changes are ignored
            } else if (Intent.ACTION_HEADSET_PLUG == action) {
                // state is 0 for unplugged and 1 for plugged; a missing extra defaults to 0 and is
                // handled as an unplug.
                when (intent.getIntExtra("state", 0)) {
                    0 -> {
                        /**
                         * 耳机断开
                         */
                        audioManager?.apply {
                            // 修改 APP 音频为扬声器模式
                            if (!isSpeakerphoneOn) {
                                isSpeakerphoneOn = true
                            }
                            // 切换 AudioManager 模式为 MODE_IN_COMMUNICATION 模式
                            mode = AudioManager.MODE_IN_COMMUNICATION
                            if (BluetoothAdapter.getDefaultAdapter() == null) {
                                return@apply
                            }
                        }
                    }
                    1 -> {
                        /**
                         * 耳机已连接
                         */
                        audioManager?.apply {
                            // 耳机把 APP 强制使用扬声器的模式清除掉，恢复正常状态
                            if (isSpeakerphoneOn) {
                                isSpeakerphoneOn = false
                            }
                            // 切换 APM 模式为 MODE_IN_COMMUNICATION 模式
                            mode = AudioManager.MODE_IN_COMMUNICATION
                            if (BluetoothAdapter.getDefaultAdapter() == null) {
                                return@apply
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The WebView is removed from the frame before it is destroyed. The try keeps a throwing step
     * from skipping super.onDestroy, though the later steps inside the block are then skipped.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(headsetReceiver)
            mContent.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onPause() {
        // WebView.onPause and onResume are paired with the activity's, so the page is paused
        // whenever the screen is not in the foreground.
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }

    companion object {
        /**
         * Missing keys become empty strings: {"userName":"u1","nickName":"Ann"} gives id u1,
         * nickName Ann and an empty avatar. The string must parse to a JSON object, otherwise
         * asJsonObject throws.
         */
        private fun parseUserInfo(userJson: String?): ImUserInfo {
            val jsonObject = JsonParser.parseString(userJson).asJsonObject
            var userName = ""
            val userNameP = jsonObject.get("userName")
            userNameP?.run {
                userName = asString ?: ""
            }

            var nickName = ""
            val nickNameP = jsonObject.get("nickName")
            nickNameP?.run {
                nickName = asString ?: ""
            }

            var imagePath = ""
            val imagePathP = jsonObject.get("imagePath")
            imagePathP?.run {
                imagePath = asString ?: ""
            }

            // userName becomes id, which onCreate uses as the agent id, and imagePath becomes
            // avatar.
            return ImUserInfo(
                id = userName,
                nickName = nickName,
                avatar = imagePath
            )
        }
    }
}
