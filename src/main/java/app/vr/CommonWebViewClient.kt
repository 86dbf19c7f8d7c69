/*
 * Routes every link the common web page tries to open. Phone and SMS links go to other apps,
 * WhatsApp links open a chat when WhatsApp is installed, fly pages on the two site domains are
 * handed to Flutter, and everything else is loaded by the activity's own WebView.
 * shouldOverrideUrlLoading returns true on every path, so the WebView never follows a link by
 * itself. Each load goes through an explicit loadUrl, with WebViewInjector.webkitWebViewLoadUrl
 * called just before it using the same arguments. Outside intents start from
 * VrTakeLookChannelPlugin.currentActivity(), while loads and refresh state belong to the
 * CommonWebViewActivity passed in.
 */
package app.vr

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import app.plugin.channel.VrTakeLookChannelPlugin
import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity
import com.growingio.android.sdk.autotrack.inject.WebViewInjector
import app.util.AppLogger
import app.util.CustomerChatUtils

class CommonWebViewClient(
    val activity: CommonWebViewActivity,
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Stops the refresh indicator of the activity's smartRefreshLayout once any page load
        // finishes.
        activity.smartRefreshLayout.finishRefresh()
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
    ): Boolean {
        // A null url does nothing and still returns true below.
        url?.let { link ->
            Uri.parse(link).let { uri ->
                when (uri.scheme) {
                    "tel",
                    "sms",
                    -> {
                        // tel: and sms: links are opened with an ACTION_VIEW intent from the
                        // plugin's current activity, not loaded in the page.
                        VrTakeLookChannelPlugin.let {
                            it.currentActivity().startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        link
                                    )
                                )
                            )
                            return true
                        }
                    }
                    "https" -> {
                        uri.host.let {
                            if (it == "wa.me") {
                                VrTakeLookChannelPlugin.let { plugin ->
                                    if (CustomerChatUtils.isWhatsAppInstalled(
                                            plugin.currentActivity()
                                        )
                                    ) {
                                        uri.lastPathSegment.let { to ->
                                            uri.getQueryParameter("text")
                                                .let { msg ->
                                                    if (!to.isNullOrEmpty() && !msg.isNullOrEmpty()) {
                                                        CustomerChatUtils.openWhatsAppChat(
                                                            plugin.currentActivity(),
                                                            to,
                                                            msg,
                                                            false
                                                        )
                                                    }
                                                    // Once WhatsApp is installed, the link is consumed
                                                    // here even when the target or message is empty, and
                                                    // in that case nothing opens.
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
                                        // Without WhatsApp, the wa.me link goes to whatever app
                                        // handles ACTION_VIEW for it, not to this WebView.
                                        plugin.currentActivity().startActivity(
                                            it
                                        )
                                        return true
                                    }
                                }
                            }
                        }
                        // fly pages are handed to Flutter to open in Chrome Custom Tabs
                        if (uri.host?.endsWith("homes.example") == true ||
                            uri.host?.endsWith("homes-cn.example") == true
                        ) {
                            if (uri.path?.contains("fly/") == true ||
                                uri.path?.contains("en-us/fly/") == true ||
                                uri.path?.contains("zh-cn/fly/") == true
                            ) {
                                if (AppLogger.hasText(link)) {
                                    // The link reaches Flutter through ChannelEventSender kind 1
                                    // as an openUrlUseChromeCustomTabs event. A link that hasText
                                    // rejects is not sent but is still consumed by the return
                                    // below.
                                    activity.runOnUiThread(
                                        ChannelEventSender(link, 1)
                                    )
                                }
                                return true
                            }
                        }
                        // Other https links reload in this WebView with a Referer header set to
                        // the link itself.
                        mutableMapOf("Referer" to link).let { headers ->
                            activity.webView.apply {
                                WebViewInjector.webkitWebViewLoadUrl(
                                    this, link,
                                    headers
                                )
                                loadUrl(
                                    link,
                                    headers
                                )
                            }
                        }
                        return true
                    }
                    "whatsapp" -> {
                        uri.host.let {
                            if (it == "send") {
                                VrTakeLookChannelPlugin.let { plugin ->
                                    if (CustomerChatUtils.isWhatsAppInstalled(
                                            plugin.currentActivity()
                                        )
                                    ) {
                                        uri.getQueryParameter("phone")
                                            .let { to ->
                                                uri.getQueryParameter("text")
                                                    .let { msg ->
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
                                    // Without WhatsApp installed, the whatsapp: link itself is
                                    // loaded into this WebView.
                                    activity.webView.apply {
                                        WebViewInjector.webkitWebViewLoadUrl(
                                            this,
                                            link
                                        )
                                        loadUrl(link)
                                    }
                                    return true
                                }
                            }
                        }
                        // A whatsapp: link with any host other than send is consumed without doing
                        // anything.
                        return true
                    }
                }
                // Every remaining scheme, such as http, is loaded into this WebView without extra
                // headers.
                activity.webView.apply {
                    WebViewInjector.webkitWebViewLoadUrl(this, link)
                    loadUrl(
                        link
                    )
                }
            }

        }
        return true
    }


}
