/*
 * Wraps a string payload in a ChannelEvent whose title depends on kind, then sends it to Flutter
 * as JSON through LanguageChannelPlugin's eventSink; callers post it with runOnUiThread. Kinds 0
 * and 2 both produce a share event and kind 1 produces an openUrlUseChromeCustomTabs event. Any
 * other kind passes the payload to Tracker.e instead of the channel.
 */
package app.vr

import app.plugin.channel.LanguageChannelPlugin
import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import com.google.gson.Gson
import com.growingio.android.sdk.Tracker

class ChannelEventSender(
    val payload: String,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> LanguageChannelPlugin.run {
                ChannelEvent(
                    title = "share",
                    content = payload,
                ).let {
                    Gson().toJson(
                        it
                    ).let { json ->
                        eventSink?.success(json)
                    }
                }
            }
            // CommonWebViewClient uses this kind for fly page links, so the event's content is the
            // full URL.
            1 -> LanguageChannelPlugin.run {
                ChannelEvent(
                    title = "openUrlUseChromeCustomTabs",
                    content = payload,
                ).let {
                    Gson().toJson(
                        it
                    ).let { json ->
                        eventSink?.success(json)
                    }
                }
            }
            2 -> LanguageChannelPlugin.run {
                ChannelEvent(
                    title = "share",
                    content = payload,
                ).let {
                    Gson().toJson(
                        it
                    ).let { json ->
                        eventSink?.success(json)
                    }
                }
            }
            else -> Tracker.e(payload)
        }
    }
}
