/*
 * Forwards every call on the VR take-look method channel to mOnMethodChannel, which must be
 * assigned before the first call or the lateinit access throws; currentActivity exposes the
 * attached activity.
 */
package app.plugin.channel

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

//VR看房插件

internal object VrTakeLookChannelPlugin : BaseChannelPlugin(
    methodChannelName = "house730/MethodChannelVRTakeLook",
    eventChannelName = "house730/EventChannelVRTakeLook",
) {
    lateinit var mOnMethodChannel: (MethodCall, MethodChannel.Result) -> Unit

    fun currentActivity(): Activity {
        return getRootActivity()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        mOnMethodChannel(call, result)
    }

}
