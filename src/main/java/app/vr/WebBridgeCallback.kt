/*
 * Handles bridge messages from the common web page for CommonWebViewActivity, with kind fixed at
 * construction. Kind 0 shares p1 as text, kind 1 closes the page and asks Flutter to open another,
 * and kind 2 forwards p1 as a gio_track event. Any other kind reads shareMsg from a JSON object
 * and shares it through the activity.
 */
package app.vr

import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity
import com.google.gson.Gson
import app.util.AppLogger

class WebBridgeCallback(
    val activity: CommonWebViewActivity,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                activity.shareText(
                    p1 as String
                )
            }
            // Like FlyVREventSender kind 1: closes this page, then asks Flutter to open the page
            // in p1.
            1 -> {
                // The cast happens before posting, so a non-string p1 fails on the calling thread.
                // Once on the UI thread, the dispatcher runs directly.
                val page = p1 as String
                activity.runOnUiThread {
                    activity.finish()
                    ChannelEventDispatcher(ChannelEvent("openPage", page), 1).run()
                }
            }
            2 -> {
                // This bare cast smart-casts p1 to String for the lines below and throws if it is
                // not one.
                p1 as String
                if (AppLogger.hasText(p1)) {
                    activity.runOnUiThread(
                        ChannelEventDispatcher(
                            event = ChannelEvent(
                                title = "gio_track",
                                content = p1,
                            ),
                            kind = 0
                        )
                    )
                }
            }
            else -> {
                (((Gson().fromJson(
                    p1 as String, Map::class.java
                )) as Map<*, *>)["shareMsg"] as String)
                    .also {
                        // Unlike the fly bridge, share text that hasText accepts is shared
                        // directly instead of going to Flutter. Parse and cast failures are not
                        // caught here.
                        if (AppLogger.hasText(
                                it
                            )
                        ) {
                            AppLogger.log(
                                "share = ".plus(
                                    it
                                )
                            )
                            activity.shareText(
                                it
                            )
                        }
                    }
            }
        }
    }
}
