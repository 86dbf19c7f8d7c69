/*
 * Creates one VrPlatformView per Flutter request, passing args as its creation-param map; null or
 * non-map args throw at the cast.
 */
package app.vr

import android.content.Context

import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VrPlatformViewFactory(codec: MessageCodec<Any>?) : PlatformViewFactory(codec) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        return VrPlatformView(context, args as Map<*, *>)
    }
}
