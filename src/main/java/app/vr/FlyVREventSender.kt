/*
 * A Runnable that reports a fly VR page action to Flutter through LanguageChannelPlugin's
 * eventSink; FlyVRBridgeCallback posts it on the UI thread. Kind 0 sends a flyVRShare event
 * carrying the share text and the activity's url. Any other kind closes the activity and sends an
 * openPage event for the payload.
 */
package app.vr

import app.plugin.channel.LanguageChannelPlugin
import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import cn.com.cyrotor.flutterhouse730.ui.FlyVRWebViewActivity
import com.google.gson.Gson

class FlyVREventSender(
    val activity: FlyVRWebViewActivity,
    val payload: String,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // With no url the share event is not sent, since the event's content1 comes from it.
                activity.url?.let {
                    LanguageChannelPlugin.run {
                        ChannelEvent(
                            title = "flyVRShare",
                            content = payload,
                            content1 = it,
                        ).let {
                            Gson().toJson(
                                it
                            ).let { json ->
                                eventSink?.success(json)
                            }
                        }
                    }
                }
            }
            else -> {
                // finish only schedules the close, so the openPage event below is still sent; a
                // null eventSink drops it silently.
                activity.finish()
                LanguageChannelPlugin.run {
                    ChannelEvent(
                        title = "openPage",
                        content = payload,
                    ).let {
                        Gson().toJson(
                            it
                        ).let { json ->
                            eventSink?.success(json)
                        }
                    }
                }
            }

        }
    }

}
