/*
 * Answers Flutter calls on the language method channel by matching the method name to a native
 * action. The actions are opening web view screens, sending to or checking WhatsApp, installing an
 * APK, changing the language setting, opening the store page or notification settings, and
 * reporting notification status. Most branches start an activity from the attached root activity
 * and catch their own exceptions, so Flutter gets no error from them; onMethodCall's catch handles
 * whatever escapes. Only IsAppNotificationEnable and GetDeviceUUID reply directly, and
 * CanLaunchWhatsApp passes result on to a coroutine.
 */
package app.plugin.channel

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity
import cn.com.cyrotor.flutterhouse730.ui.FlyVRWebViewActivity
import app.locale.LanguageConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.util.AppLogger

/**
 * 语言插件，用于flutter和java native的语言切换
 */
internal object LanguageChannelPlugin :
    BaseChannelPlugin(
        methodChannelName = "house730/MethodChannelLanguage",
        eventChannelName = "house730/EventChannelNativeUtil",
    ) {
    /**
     * Exceptions are printed and answered to Flutter as an error.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // An exception escaping handleMethodCall becomes a Flutter error whose code is the
        // exception's simple class name. For example, IsAppNotificationEnable before any activity
        // is attached gives code UninitializedPropertyAccessException.
        try {
            handleMethodCall(call, result)
        } catch (e: Exception) {
            e.printStackTrace()
            result.error(e.javaClass.simpleName, e.message, null)
        }
    }

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Method names not listed fall into the empty else branch and get no reply.
        when (call.method) {
            "OpenNativeCommonWebViewPage" -> {
                try {
                    openCommonWebView(call)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "OpenFlyVR" -> {
                try {
                    openFlyVR(call)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "SendMessageToWhatsApp" -> {
                // The send runs in a GlobalScope coroutine, so this branch returns at once; the
                // launcher moves to the IO dispatcher, and the send itself then runs on Main.
                GlobalScope.launch {
                    SendWhatsAppLauncher(call).execute()
                }
            }
            "AndroidApkInstall" -> {
                // A null or empty filePath skips the install without any reply.
                val filePath = call.argument<String>("filePath")
                if (filePath != null && filePath.isNotEmpty()) {
                    try {

                        // The file is passed as a FileProvider content URI with read permission
                        // granted. The authority is the package name plus ".fileProvider", and
                        // getUriForFile throws when it matches no provider; that Throwable is
                        // caught below.
                        val intent = Intent("android.intent.action.VIEW")
                        val file = File(filePath)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        //將file轉化為uri
                        FileProvider.getUriForFile(
                            getRootActivity(),
                            getRootActivity().packageName + ".fileProvider",
                            file
                        ).let {
                            intent.setDataAndType(
                                it,
                                "application/vnd.android.package-archive"
                            )
                            //跳轉更新
                            getRootActivity().startActivity(intent)
                        }
                    } catch (th: Throwable) {
                        th.printStackTrace()
                    }
                }
            }
            "LanguageChange" -> {
                // Runs on a new thread. Only the three listed codes update
                // LanguageConfig.currentLanguage; any other value, or a missing one, leaves it
                // unchanged.
                thread {
                    AppLogger.log("native language change")
                    when (call.argument<String>("language")) {
                        "en_US" -> LanguageConfig.currentLanguage = "en_US"
                        "zh_Hant_TW" -> LanguageConfig.currentLanguage = "zh_Hant_TW"
                        "zh_Hans_CN" -> LanguageConfig.currentLanguage = "zh_Hans_CN"
                    }
                }
            }
            "Go2AppStore" -> {
                //跳轉googleplay
                try {
                    openAppStore()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "Go2AndroidNotifySettings" -> {
                try {
                    // Both branches use the same action. On API 26 and above the package goes in
                    // Settings.EXTRA_APP_PACKAGE, and below it goes in the plain "app_package" and
                    // "app_uid" extras.
                    val intent = Intent()
                    //android 8.0才支持
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        //開啟指定管理欄位,會跳到應用的詳情,就可開啟通知欄位
                        intent.putExtra(
                            Settings.EXTRA_APP_PACKAGE,
                            getRootActivity().packageName
                        )
                    } else {
                        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        intent.putExtra("app_package", getRootActivity().packageName)
                        intent.putExtra(
                            "app_uid", getRootActivity().applicationInfo.uid
                        )
                    }

                    getRootActivity().startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "IsAppNotificationEnable" -> result.success(
                NotificationManagerCompat.from(
                    getRootActivity()
                ).areNotificationsEnabled()
            )
            "GetDeviceUUID" -> {
                // Replies with the fixed string "sn", not a value read from the device.
                result.success("sn")
            }
            "CanLaunchWhatsApp" -> {
                // The result is handed to WhatsAppCheckCoroutine, which runs the check on IO and
                // then calls reportWhatsAppCheck with it on Main.
                GlobalScope.launch {
                    WhatsAppCheckCoroutine(result).execute()
                }
            }
            else -> {}
        }
    }

    /**
     * Builds the FlyVR screen intent from call arguments. shareUrl is added only when present, and
     * a missing isNeedRefresh becomes true.
     */
    fun openFlyVR(call: MethodCall) {
        val intent =
            Intent(getRootActivity(), FlyVRWebViewActivity::class.java)
        intent.putExtra(
            "url",
            call.argument<String>("url")
        )
        val url = call.argument<String>("shareUrl")
        if (url != null) {

            intent.putExtra("shareUrl", url)
        }
        intent.putExtra(
            "isNeedCookie",
            call.argument<Boolean>("isNeedCookie")
        )
        intent.putExtra(
            "cookie",
            call.argument<String>("cookie")
        )
        val isNeedRefresh =
            call.argument<Boolean>("isNeedRefresh")
        val isNeedRefreshFlag: Boolean = isNeedRefresh ?: true

        intent.putExtra("isNeedRefresh", isNeedRefreshFlag)
        getRootActivity().startActivity(intent)
    }

    /**
     * Copies call arguments into CommonWebViewActivity extras. A missing isFromLogin becomes false
     * and a missing isNeedRefresh becomes true. shareHideKeys is turned into a String array, or
     * null when absent.
     */
    fun openCommonWebView(call: MethodCall) {
        //跳轉網頁
        val intent = Intent(
            getRootActivity(),
            CommonWebViewActivity::class.java
        )
        val url = call.argument<String>("url")
        val shareUrl = call.argument<String>("shareUrl")
        val isCookie =
            call.argument<Boolean>("isNeedCookie")
        val cookie = call.argument<String>("cookie")
        val list = call.argument<List<String>>("shareHideKeys")
        val isFromLogin =
            call.argument<Boolean>("isFromLogin")
        val isFromLoginFlag: Boolean = isFromLogin ?: false
        val isNeedRefresh =
            call.argument<Boolean>("isNeedRefresh")
        val isNeedRefreshFlag: Boolean = isNeedRefresh ?: true
        val hideNavbar = call.argument<Boolean>("hideNav")
        intent.putExtra("url", url)
        if (shareUrl != null) {
            intent.putExtra("shareUrl", shareUrl)
        }
        // Unlike isFromLogin and isNeedRefresh, isNeedCookie, cookie and hideNav get no default
        // and may be put as null.
        intent.putExtra("isNeedCookie", isCookie)
        intent.putExtra("cookie", cookie)
        intent.putExtra(
            "shareHideKeys",
            if (list != null) {
                list.toTypedArray()
            } else null
        )
        intent.putExtra("isFromLogin", isFromLoginFlag)
        intent.putExtra("isNeedRefresh", isNeedRefreshFlag)
        intent.putExtra("hideNav", hideNavbar)
        getRootActivity().startActivity(intent)
    }

    fun openAppStore() {
        try {
            val packageManager = getRootActivity().packageManager
            // Stays false when the Google Play package is not found or is disabled, and then no
            // store page is opened.
            var googlePlayStoreInstalled = false
            try {
                googlePlayStoreInstalled =
                    packageManager.getApplicationInfo("com.android.vending", 0)
                        .enabled
            } catch (e: PackageManager.NameNotFoundException) {
            }
            if (googlePlayStoreInstalled) {
                //打开GooglePlay
                getRootActivity().startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.example.app")
                    )
                        .setPackage("com.android.vending")
                        .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
