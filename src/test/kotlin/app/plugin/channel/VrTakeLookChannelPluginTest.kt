/*
 * Checks that a call on house730/MethodChannelVRTakeLook goes to whatever handler sits in
 * VrTakeLookChannelPlugin.mOnMethodChannel. The handler set here echoes the method name and
 * arguments as its success reply.
 */
package app.plugin.channel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.invoke
import testing.startApp

@RunWith(RobolectricTestRunner::class)
class VrTakeLookChannelPluginTest {

    @Test
    fun methodCallGoesToHandlerCallerSet() {
        val host = startApp()
        VrTakeLookChannelPlugin.mOnMethodChannel = { call, result -> result.success("${call.method} ${call.arguments}") }

        val replies = invoke(host, "house730/MethodChannelVRTakeLook", "sendVrChat", mapOf("id" to 7))

        assertEquals(listOf("sendVrChat {id=7}"), replies.values)
    }
}
