/*
 * Decides where each link clicked in a VRTakeLookActivity's WebView goes. Links to a host other
 * than the VR page's own or wa.me open in an external app. sms and tel links go to the system.
 * WhatsApp links open a chat when WhatsApp is installed. Everything else is loaded back into the
 * activity's WebView.
 */
package app.vr

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

import app.util.CustomerChatUtils

import cn.com.cyrotor.flutterhouse730.ui.VRTakeLookActivity

class VrWebViewClient(private val activity: VRTakeLookActivity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.apply {
            val uri = Uri.parse(this)
            // 其他站点的页面交给系统打开，不带 house730 桥
            if (uri.host != null && uri.host != "wa.me" && uri.host != Uri.parse(activity.imNewEstateExtra.vrUrl).host) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return true
            }
            when (uri.scheme) {
                "sms", "tel" -> {
                    //电话、短信交给系统页面处理
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(this)))
                    // 返回已经被处理
                    return true
                }

                "https" -> when (uri.host) {
                    "wa.me" -> {
                        // NameNotFoundException means WhatsApp is not installed; the link then
                        // goes to the system viewer instead.
                        val packageInfo: PackageInfo? = try {
                            activity.packageManager.getPackageInfo(
                                "com.whatsapp", 0
                            )
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                            null
                        }
                        // The chat opens only when both the last path segment and the text query
                        // parameter are non-empty; the link is consumed either way.
                        if (packageInfo != null) {
                            val phoneNumber = uri.lastPathSegment
                            val text = uri.getQueryParameter("text")
                            if (!phoneNumber.isNullOrEmpty() && !text.isNullOrEmpty()) {
                                CustomerChatUtils.openWhatsAppChat(
                                    activity,
                                    phoneNumber,
                                    text, false
                                )
                            }
                            return true
                        } else {
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(this)))
                            return true
                        }
                    }

                    else -> activity.webView.loadUrl(this)
                }

                else -> activity.webView.loadUrl(this)
            }
        }
        // True is returned on every path, including a null url, so the WebView never navigates by
        // itself; same-site pages are loaded through the explicit loadUrl calls.
        return true
    }
}
