/*
 * Acts as a one-argument callback whose behaviour is fixed by the integer given at construction.
 * The five shared companion instances cover indices 0 to 4, and the VrPlatformView constructor
 * gives index 5. Indices 0 and 2 post a ChatShareTask to the current activity's UI thread, 1 and 4
 * only log, 3 does nothing, and 5 forwards its argument to the Flutter side as a tracking event.
 */
package app.vr

import app.plugin.channel.VrTakeLookChannelPlugin
import app.util.AppLogger
import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import com.google.gson.Gson

// Callbacks for the VR page's JavaScript interface; [index] selects which one runs.
class VrJsCallbacks(private val index: Int) : (Any?) -> Unit {
    companion object {
         val uiOpenHandler = VrJsCallbacks(0)
         val inviteLogHandler = VrJsCallbacks(1)
         val uiCloseHandler = VrJsCallbacks(2)
         val noOpHandler = VrJsCallbacks(3)
         val inviteLogAltHandler = VrJsCallbacks(4)
    }

    /**
     * The vrState argument is not stored, and every instance built this way runs the else branch.
     */
    constructor(vrState: VrPlatformView) : this(5)

    override fun invoke(p1: Any?) {
        when (index) {
            0 -> {
                VrTakeLookChannelPlugin.currentActivity().runOnUiThread(ChatShareTask.TAKE_CHAT)
            }
            1 -> {
                AppLogger.log("onInviteVR")
            }
            2 -> {
                VrTakeLookChannelPlugin.currentActivity().runOnUiThread(ChatShareTask.SHARE_TEXT)
            }
            3 -> {
                // No operation
            }
            4 -> {
                AppLogger.log("onInviteVR")
            }
            else -> {
                // Only this branch reads the argument, and a null or non-String value makes this
                // cast throw.
                val gioPayload = p1 as String
                AppLogger.log("onAddFunctionPoint == $gioPayload")
                val eventData = ChannelEvent("VR_GIO_TRACK", gioPayload)
                val json = Gson().toJson(eventData)
                // With no event sink attached, the event is dropped silently; a payload "x" is
                // sent as the Gson JSON of ChannelEvent("VR_GIO_TRACK", "x").
                VrTakeLookChannelPlugin.eventSink?.success(json)
            }
        }
    }
}
