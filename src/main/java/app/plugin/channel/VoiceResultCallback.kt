/*
 * Serialises each result with Gson as a ChannelEvent named "voiceResult" and sends the JSON to the
 * owner's event sink, dropping it when no sink is set.
 */
package app.plugin.channel

import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import com.google.gson.Gson

class VoiceResultCallback(private val owner: VoiceChannelPlugin) : (String) -> Unit {
    override operator fun invoke(res: String) {
        val json = Gson().toJson(
            ChannelEvent("voiceResult", res)
        )
        val eventSink = owner.eventSink
        if (eventSink != null) {
            eventSink.success(json)
        }
    }
}
