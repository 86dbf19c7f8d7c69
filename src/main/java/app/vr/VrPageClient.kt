/*
 * Intercepts navigation in the VR page's WebView and decides, for each URL, whether that WebView
 * loads it, another app opens it through an ACTION_VIEW intent, or it is dropped. Hosts are
 * checked first against the host of imNewEstateExtra.vrUrl, with wa.me exempt, and only then is
 * the scheme examined. Every path returns true, so the WebView's default loading never runs, and
 * each allowed load goes through the WebViewInjector call and then loadUrl.
 */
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
        // A null URL is swallowed, because returning true stops the WebView from navigating.
        if (url == null) {
            return true
        }
        val uri = Uri.parse(url)
        // A page of another site goes to the system, so it never gets the house730 bridge.
        if (uri.host != null && uri.host != "wa.me" && uri.host != Uri.parse(vrState.imNewEstateExtra.vrUrl).host) {
            VrTakeLookChannelPlugin.currentActivity().startActivity(Intent(Intent.ACTION_VIEW, uri))
            return true
        }
        // Links such as sms: or tel: normally have no host, so they pass the host filter and are
        // matched here by scheme.
        when (uri.scheme) {
            "sms", "tel" -> {
                VrTakeLookChannelPlugin.currentActivity()
                    .startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
            "https" -> {
                // This branch matches only the exact lowercase scheme; "HTTPS" falls to the else
                // branch, which compares ignoring case.
                when (uri.host) {
                    "wa.me" -> {
                        val plugin = VrTakeLookChannelPlugin

                        if (CustomerChatUtils.isWhatsAppInstalled(plugin.currentActivity())) {
                            val to = uri.lastPathSegment
                            val msg = uri.getQueryParameter("text")

                            // When WhatsApp is installed but the number or text is missing, the
                            // link is dropped and not opened anywhere else.
                            if (to.isNullOrEmpty() || msg.isNullOrEmpty()) {
                                return true
                            }

                            CustomerChatUtils.openWhatsAppChat(
                                plugin.currentActivity(),
                                to,
                                msg,
                                false
                            )

                            return true
                        } else {
                            plugin.currentActivity().startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            )
                            return true
                        }
                    }
                    else -> {
                        // Other https links that passed the host filter stay inside the VR
                        // WebView.
                        WebViewInjector.webkitWebViewLoadUrl(vrState.webView, url)
                        vrState.webView.loadUrl(url)
                        return true
                    }
                }
            }
            else -> {
                val scheme = uri.scheme
                if (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)) {
                    WebViewInjector.webkitWebViewLoadUrl(vrState.webView, url)
                    vrState.webView.loadUrl(url)
                }
                // Schemes other than sms, tel, http and https are consumed with no action.
                return true
            }
        }
    }
}
