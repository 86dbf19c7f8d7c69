/*
 * Intercepts link loads in a given WebView with a smaller set of CommonWebViewClient's routes. tel
 * and sms links go to other apps, wa.me links open WhatsApp when it is installed, and every other
 * link loads into the same WebView. shouldOverrideUrlLoading returns true on every path, and each
 * load calls WebViewInjector.webkitWebViewLoadUrl just before loadUrl. There is no Referer header,
 * fly page hand-off or whatsapp: scheme handling here.
 */
package app.vr

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import app.plugin.channel.VrTakeLookChannelPlugin
import com.growingio.android.sdk.autotrack.inject.WebViewInjector
import app.util.CustomerChatUtils

class SimpleWebViewClient constructor(
    val webView: WebView,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.let { link ->
            Uri.parse(link).let { uri ->
                when (uri.scheme) {
                    "tel",
                    "sms",
                    -> {
                        // The intent starts from VrTakeLookChannelPlugin's current activity, not
                        // from the WebView's context.
                        VrTakeLookChannelPlugin.let {
                            it.currentActivity().startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(link))
                            )
                            return true
                        }
                    }
                    "https" -> {
                        uri.host.let {
                            if (it == "wa.me") {
                                VrTakeLookChannelPlugin.let { plugin ->
                                    if (CustomerChatUtils.isWhatsAppInstalled(plugin.currentActivity())) {
                                        uri.lastPathSegment.let { to ->
                                            uri.getQueryParameter("text").let { msg ->
                                                if (!to.isNullOrEmpty() && !msg.isNullOrEmpty()) {
                                                    CustomerChatUtils.openWhatsAppChat(
                                                        plugin.currentActivity(),
                                                        to,
                                                        msg,
                                                        false
                                                    )
                                                }
                                                return true
                                            }
                                        }
                                    }
                                    (Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                            link
                                        )
                                    )).let {
                                        // Without WhatsApp, the wa.me link goes to an ACTION_VIEW
                                        // intent instead of this WebView.
                                        plugin.currentActivity().startActivity(
                                            it
                                        )
                                        return true
                                    }
                                }
                            } else {
                                // https links other than wa.me load here and return, so https
                                // never reaches the fallback below.
                                WebViewInjector.webkitWebViewLoadUrl(
                                    webView,
                                    link,
                                )
                                webView.loadUrl(link)
                                return true
                            }
                        }
                    }
                }
                // Remaining schemes, including http and whatsapp:, load into the WebView, and a
                // null url skips straight to the return.
                WebViewInjector.webkitWebViewLoadUrl(
                    webView,
                    link,
                )
                webView.loadUrl(link)
            }

        }
        return true
    }
}
