/*
 * Sends a prebuilt ChannelEvent to the Flutter side as JSON, and the bridge callbacks run it on
 * the UI thread. kind picks a branch, but all four branches run the same steps, so the output does
 * not depend on kind.
 */
package app.vr

import app.plugin.channel.LanguageChannelPlugin
import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import com.google.gson.Gson

class ChannelEventDispatcher(
    val event: ChannelEvent,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> LanguageChannelPlugin.run {
                // Gson serializes the event, and the safe call means nothing is sent while
                // LanguageChannelPlugin's eventSink is null.
                Gson().toJson(
                    event
                ).let { json ->
                    eventSink?.success(json)
                }
            }
            1 -> LanguageChannelPlugin.run {
                Gson().toJson(
                    event
                ).let { json ->
                    eventSink?.success(json)
                }
            }
            2 -> LanguageChannelPlugin.run {
                Gson().toJson(
                    event
                ).let { json ->
                    eventSink?.success(json)
                }
            }
            else -> LanguageChannelPlugin.run {
                Gson().toJson(
                    event
                ).let { json ->
                    eventSink?.success(json)
                }
            }
        }
    }
}
