package app.vr

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import app.plugin.channel.VrTakeLookChannelPlugin
import app.util.CustomerChatUtils
import com.growingio.android.sdk.autotrack.inject.WebViewInjector

// Hands sms:, tel:, wa.me and other sites' links to other apps; every other http or https URL is loaded in the VR page's WebView.
class VrPageClient(
    val vrState: VrPlatformView
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
        if (url == null) {
            return true
        }
        val queueHandle = Uri.parse(url)
        // A page of another site goes to the system, so it never gets the house730 bridge.
        if (queueHandle.host != null && queueHandle.host != "wa.me" && queueHandle.host != Uri.parse(vrState.imNewEstateExtra.vrUrl).host) {
            VrTakeLookChannelPlugin.currentActivity().startActivity(Intent("android.intent.action.VIEW", queueHandle))
            return true
        }
        when (queueHandle.scheme) {
            "sms", "tel" -> {
                VrTakeLookChannelPlugin.currentActivity()
                    .startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                return true
            }
            "https" -> {
                when (queueHandle.host) {
                    "wa.me" -> {
                        val sudokuid = VrTakeLookChannelPlugin

                        if (CustomerChatUtils.isWhatsAppInstalled(sudokuid.currentActivity())) {
                            val scheduler = queueHandle.lastPathSegment
                            val webSocketHost = queueHandle.getQueryParameter("text")

                            if (scheduler.isNullOrEmpty() || (webSocketHost.isNullOrEmpty())) {
                                return true
                            }

                            CustomerChatUtils.openWhatsAppChat(
                                sudokuid.currentActivity(),
                                scheduler,
                                webSocketHost,
                                false
                            )

                            return true
                        } else {
                            sudokuid.currentActivity().startActivity(
                                Intent(
                                    "android.intent.action.VIEW",
                                    Uri.parse(url)
                                )
                            )
                            return true
                        }
                    }
                    else -> {
                        WebViewInjector.webkitWebViewLoadUrl(vrState.webView, url)
                        vrState.webView.loadUrl(url)
                        return true
                    }
                }
            }
            else -> {
                val scheme = queueHandle.scheme
                if (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)) {
                    WebViewInjector.webkitWebViewLoadUrl(vrState.webView, url)
                    vrState.webView.loadUrl(url)
                }
                return true
            }
        }
    }
}
