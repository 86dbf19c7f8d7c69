/*
 * Handles startListen by showing a speech input dialog on the root activity, with a
 * VoiceResultCallback that forwards results as events on the "house730/voiceBack" channel.
 */
package app.plugin.channel

import app.vr.SpeechInputDialog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 语音相关插件
 */
class VoiceChannelPlugin : BaseChannelPlugin("house730/voice", "house730/voiceBack") {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startListen" -> {
                SpeechInputDialog(getRootActivity(), VoiceResultCallback(this)).show()
            }

            else -> {}
        }
    }
}
