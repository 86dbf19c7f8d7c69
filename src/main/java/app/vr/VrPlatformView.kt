/*
 * Hosts the VR viewing page in a WebView inside a Flutter platform view. On attach it registers a
 * headset broadcast receiver and parses the sender, agent and estate JSON from the creation
 * params. It then builds the WebView with a house730 JS bridge and checks that RECORD_AUDIO is
 * declared in the manifest. Next it either requests that permission or hands the request to a
 * background task, and passes a VrLoadTask to the grant and deny dispatchers. A missing VR URL or
 * agent id sends a VR_FINISH_PAGE event to Flutter instead. dispose unregisters the receiver and
 * destroys the WebView.
 */
package app.vr

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothHeadset
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import app.bridge.JsBridge
import app.bridge.JsBridgeBuilder
import app.executor.TaskExecutor
import app.host.PermissionHost
import app.permission.PermissionCache
import app.permission.PermissionRequestBuilder
import app.permission.PermissionRequestTask
import app.plugin.channel.VrTakeLookChannelPlugin
import app.util.AppLogger

import cn.com.cyrotor.flutterhouse730.R
import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import cn.com.cyrotor.flutterhouse730.model.ImNewEstateExtra
import cn.com.cyrotor.flutterhouse730.model.ImUserInfo
import cn.com.cyrotor.flutterhouse730.ui.HeadsetReceiver

import com.google.gson.JsonParser
import com.google.gson.Gson

import io.flutter.plugin.platform.PlatformView

import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet

class VrPlatformView(
    private val context: Context?,
    private val mCreateParams: Map<*, *>
) : PlatformView {

    /**
     * Inflated once at construction with a null parent; getView returns this same view, and the
     * WebView is added to its layoutContainer child on attach.
     */
    private val rootView: View =
        View.inflate(context, R.layout.plugin_channel_vr_take_look_layout, null)


    /**
     * Registered on the current activity in onFlutterViewAttached and unregistered from that
     * activity in dispose.
     */
    private val headsetReceiver = HeadsetReceiver(this)

    /**
     * Null until onFlutterViewAttached; updateSpeakerphone does nothing while it is null.
     */
    private var audioManager: AudioManager? = null

    // The activity the headset receiver is registered on, which unregisters it.
    private var receiverActivity: Activity? = null

    /**
     * This and the other lateinit fields below are set only in onFlutterViewAttached; reading any
     * of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView

    private lateinit var contentLayout: FrameLayout


    lateinit var mVrType: String

    private lateinit var imAgentId: String

    lateinit var imNewEstateExtra: ImNewEstateExtra

    private lateinit var imAgentUserInfo: ImUserInfo

    lateinit var mImSenderUserInfo: ImUserInfo


    // 0 打开扬声器，其他值关闭扬声器
    fun updateSpeakerphone(audioRoute: Int) {
        // Both branches leave the mode at MODE_IN_COMMUNICATION; only the speakerphone flag
        // differs, and it is written only when its value would change.
        if (audioRoute == 0) {
            audioManager?.run {
                if (!isSpeakerphoneOn) {
                    isSpeakerphoneOn = true
                }
                //设置模式: 通信模式
                mode = AudioManager.MODE_IN_COMMUNICATION
            }
        } else {
            audioManager?.run {
                if (isSpeakerphoneOn) {
                    isSpeakerphoneOn = false
                }
                mode = AudioManager.MODE_IN_COMMUNICATION
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onFlutterViewAttached(flutterView: View) {
        // The plugin's current activity is used here, not the constructor context, for the audio
        // service, receiver registration, the debuggable flag and the permission checks.
        val activity = VrTakeLookChannelPlugin.currentActivity()
        audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG) /** 有线方式检测 */
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)/** 蓝牙方式检测 */
        activity.registerReceiver(headsetReceiver, intentFilter)//通过广播接收耳机变化
        receiverActivity = activity


        // Each param is cast to String; a missing key or a non-string value throws here, after the
        // receiver has already been registered.
        mVrType = mCreateParams["vrType"] as String

        val imNewEstateInfoJson = mCreateParams["imNewEstateInfoJson"] as String

        val imSenderUserInfoJson = mCreateParams["imSenderUserInfoJson"] as String

        val imAgentUserInfoJson = mCreateParams["imAgentUserInfoJson"] as String

        mImSenderUserInfo = parseUserInfo(imSenderUserInfoJson)

        imAgentUserInfo = parseUserInfo(imAgentUserInfoJson)

        imNewEstateExtra = Gson().fromJson(imNewEstateInfoJson, ImNewEstateExtra::class.java)

        // The agent id is the agent JSON's userName; it is empty when that key is absent, which
        // later ends the page.
        imAgentId = imAgentUserInfo.id

        AppLogger.log("mImSenderUserInfo == $mImSenderUserInfo, mImAgentUserInfo == $imAgentUserInfo, imNewEstateExtra == $imNewEstateExtra")

        contentLayout = rootView.findViewById(R.id.layoutContainer)

        // Throws NullPointerException if the factory was given a null context.
        val webView = WebView(context!!)

        contentLayout.addView(webView)

        this.webView = webView

        // Each page callback slot is filled either from VrJsCallbacks (one instance bound to this
        // view, the rest shared handlers) or from an ActivityRunnable for back press.
        val jsBridge = JsBridge(
            JsBridgeBuilder().apply {
                addFunctionPointCallback = VrJsCallbacks(this@VrPlatformView)
                takeChatCallback = VrJsCallbacks.uiOpenHandler
                shareTextCallback = VrJsCallbacks.uiCloseHandler
                backPressCallback = ActivityRunnable(1, this@VrPlatformView)
                inviteVrCallback = VrJsCallbacks.inviteLogHandler
            }
        )

        // Remote debugging of web contents is on only when the host app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        webView.setBackgroundColor(Color.TRANSPARENT)

        webView.background?.alpha = 0

        webView.settings.run {
            setLoadWithOverviewMode(true)
            setSupportZoom(true)
            setBuiltInZoomControls(true)
            displayZoomControls = false //是否显示缩放按钮
            cacheMode = WebSettings.LOAD_DEFAULT   //设置缓存
            useWideViewPort = true  //是否支持viewport属性，默认值false,设定html的mate的viewport属性的有效性
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Pages see the default user agent with ;house730 appended.
            userAgentString = "$userAgentString;house730"
        }

        webView.apply {
            webViewClient = VrPageClient(this@VrPlatformView)
            // Page scripts reach jsBridge through the global object named house730.
            addJavascriptInterface(jsBridge, "house730")
        }

        val vrUrl = imNewEstateExtra.vrUrl
        // Without a VR URL nothing is loaded or requested; the finish event is sent instead.
        if (vrUrl.isNullOrEmpty()) {
            sendVrFinishEvent()
        } else {
            // The ifEmpty block returns from onFlutterViewAttached itself, so an empty agent id
            // sends the finish event and skips the permission flow.
            val imAgentId: String = imAgentId.ifEmpty {
                sendVrFinishEvent()
                return
            }
            val vrLoadTask = VrLoadTask(0, this, vrUrl, imAgentId)

            //申请录音权限
            val permissionHost = PermissionHost()
            permissionHost.context = activity
            val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
            // Manifest permissions are read once and cached in PermissionCache; later attaches
            // skip the package manager lookup.
            if (PermissionCache.manifestPermissions == null) {
                val hostActivity = permissionHost.context as Activity
                val declaredPermissions: List<String> = try {
                    val requestedPermissions = hostActivity.packageManager
                        .getPackageInfo(hostActivity.packageName, PackageManager.GET_PERMISSIONS)
                        .requestedPermissions
                    // A manifest with no requested permissions fails with IllegalStateException
                    // instead of caching an empty list.
                    if (requestedPermissions == null || requestedPermissions.isEmpty()) {
                        throw IllegalStateException("You did not register any permissions in the manifest.xml.")
                    }
                    Arrays.asList(*requestedPermissions)
                } catch (e: PackageManager.NameNotFoundException) {
                    throw AssertionError("Package name cannot be found.")
                }
                val manifestPermissions = ArrayList(declaredPermissions)
                // The list is cached before the voicemail alias is appended, but the cache holds
                // the same object, so it sees the added entry too.
                PermissionCache.manifestPermissions = manifestPermissions
                if (manifestPermissions.contains("android.permission.ADD_VOICEMAIL")) {
                    manifestPermissions.add("com.android.voicemail.permission.ADD_VOICEMAIL")
                }
            }
            // RECORD_AUDIO must be declared in the manifest, or this throws before any request is
            // made.
            for (permission in permissions) {
                if (!PermissionCache.manifestPermissions!!.contains(permission)) {
                    throw IllegalStateException(
                        String.format("The permission %1\$s is not registered in manifest.xml", permission)
                    )
                }
            }

            val request = PermissionRequestBuilder()
            request.host = permissionHost
            request.permissions = ArrayList<String>().apply { addAll(Arrays.asList(*permissions)) }
            // The same VrLoadTask goes to both dispatchers, tagged 0 for the granted outcome and 1
            // for the denied one.
            request.grantedAction = ResultDispatcher(vrLoadTask, 0)
            request.deniedAction = ResultDispatcher(vrLoadTask, 1)

            // 去重并去掉当前系统版本不支持的权限
            val requestedPermissions = ArrayList(HashSet(request.permissions))
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt < Build.VERSION_CODES.O) {
                requestedPermissions.remove("android.permission.READ_PHONE_NUMBERS")
                requestedPermissions.remove("android.permission.ANSWER_PHONE_CALLS")
            }
            if (sdkInt < Build.VERSION_CODES.Q) {
                requestedPermissions.remove("android.permission.ACTIVITY_RECOGNITION")
                requestedPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
            }
            request.permissions = requestedPermissions

            // Each permission is checked on its own, so deniedPermissions lists exactly the
            // missing ones.
            val checker = PermissionRequestBuilder.checker
            val deniedPermissions = ArrayList<String>(1)
            for (permission in requestedPermissions) {
                if (!checker.hasPermissions(permissionHost.context as Activity, arrayOf(permission))) {
                    deniedPermissions.add(permission)
                }
            }
            request.deniedPermissions = deniedPermissions
            // When any permission is missing, the request is issued and the method returns here.
            if (deniedPermissions.size > 0) {
                val rationalePermissions = ArrayList<String>(1)
                for (permission in deniedPermissions) {
                    if ((permissionHost.context as Activity).shouldShowRequestPermissionRationale(permission)) {
                        rationalePermissions.add(permission)
                    }
                }
                if (rationalePermissions.size > 0) {
                    request.requestPermissions()
                    return
                }
                request.requestPermissions()
                return
            }
            // With everything already granted, the request goes to PermissionRequestTask on
            // TaskExecutor's executor and no prompt is shown.
            PermissionRequestTask(request, request.host.context as Activity)
                .executeOnExecutor(TaskExecutor.executor)
        }

    }

    /**
     * 解析用户信息
     */
    private fun parseUserInfo(userInfoJson: String): ImUserInfo {
        // A missing userName, nickName or imagePath becomes an empty string; a JSON null value, or
        // input that is not a JSON object, throws.
        val jsonObj = JsonParser.parseString(userInfoJson).asJsonObject
        return ImUserInfo(
            id = jsonObj["userName"]?.asString ?: "",
            nickName = jsonObj["nickName"]?.asString ?: "",
            avatar = jsonObj["imagePath"]?.asString ?: ""
        )
    }


    // 释放VR 资源
    override fun dispose() {
        // All steps share one try, so any failure, such as contentLayout never being set because
        // dispose ran before attach, is printed and skips the remaining steps.
        try {
            receiverActivity?.unregisterReceiver(headsetReceiver)
            contentLayout.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getView(): View = rootView

    companion object {

        /**
         * Serializes a ChannelEvent whose two fields are both VR_FINISH_PAGE and sends it as a
         * JSON string; with no event sink set, the event is dropped.
         */
        fun sendVrFinishEvent() {
            val vrFinishEvent = ChannelEvent("VR_FINISH_PAGE", "VR_FINISH_PAGE")
            Gson().toJson(vrFinishEvent).apply {
                VrTakeLookChannelPlugin.eventSink?.success(this)
            }
        }
    }


}
