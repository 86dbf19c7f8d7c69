/*
 * Handles messages from the fly VR page's bridge for FlyVRWebViewActivity, with kind fixed at
 * construction deciding how p1 is read. Kind 1 parses p1 as a JSON object and dispatches on its
 * trimmed type field: flyShare, flyBack, addFunctionPoint and navigate, with other types ignored.
 * Results bound for Flutter are wrapped in FlyVREventSender or ChannelEventDispatcher runnables
 * and posted with runOnUiThread, while sharing text and finishing the activity are called
 * directly. Every kind casts p1 to String, so a non-string argument throws.
 */
package app.vr

import cn.com.cyrotor.flutterhouse730.model.ChannelEvent
import cn.com.cyrotor.flutterhouse730.ui.FlyVRWebViewActivity
import com.google.gson.Gson
import app.util.AppLogger

class FlyVRBridgeCallback(
    val activity: FlyVRWebViewActivity,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 treats p1 as the text to share and hands it straight to the activity.
                activity.shareText(
                    p1 as String
                )
            }
            // Gson reads the JSON into a Map whose nested objects are Maps and whose numbers are
            // Doubles. The parse, the type lookup and its String cast sit outside any try, so
            // malformed JSON or a missing or non-string type throws out of invoke.
            1 -> {
                ((Gson().fromJson(
                    p1 as String,
                    Map::class.java
                )) as Map<*, *>).let { map ->
                    AppLogger.log(map.toString())
                    // The type is trimmed first, so a value like " flyBack " still matches.
                    map["type"].let {
                        (it as String).trim().let { type ->
                            when (type) {
                                "flyShare" -> {
                                    // The casts on data and shareMsg sit inside the try, so a
                                    // missing or mistyped field is printed and the message is
                                    // skipped.
                                    try {
                                        ((map["data"] as Map<*, *>).let { data ->
                                            AppLogger.log(data.toString())
                                            data["shareMsg"].let {
                                                (it as String).also {
                                                    AppLogger.log(
                                                        "share = ".plus(
                                                            it
                                                        )
                                                    )
                                                    // Share text that hasText rejects sends nothing.
                                                    if (AppLogger.hasText(
                                                            it
                                                        )
                                                    ) {
                                                        AppLogger.log(
                                                            "share = ".plus(
                                                                it
                                                            )
                                                        )
                                                        // On the UI thread, FlyVREventSender kind 0 adds the
                                                        // activity's url as content1 and skips the send
                                                        // when url is null.
                                                        activity.runOnUiThread(
                                                            FlyVREventSender(
                                                                activity,
                                                                it,
                                                                0
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        })
                                    } catch (ex: Exception) {
                                        // Exceptions here are printed, not rethrown, so the bridge
                                        // call returns normally.
                                        ex.printStackTrace()
                                    }
                                }
                                "flyBack" -> {
                                    // flyBack closes the VR page directly, without telling
                                    // Flutter.
                                    activity.finish()
                                }
                                "addFunctionPoint" -> {
                                    try {
                                        (map["data"] as Map<*, *>).run {
                                            // Re-serializing the data Map turns every number into
                                            // a Double, so a field sent as 3 reaches Flutter as
                                            // 3.0. The JSON then goes out as a gio_track event
                                            // through ChannelEventDispatcher kind 2.
                                            Gson().toJson(this)?.let {
                                                if (AppLogger.hasText(
                                                        it
                                                    )
                                                ) {
                                                    AppLogger.log(it)
                                                    activity.runOnUiThread(
                                                        ChannelEventDispatcher(
                                                            ChannelEvent(
                                                                "gio_track",
                                                                it
                                                            ), 2
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    } catch (ex: Exception) {
                                        // Any failure here, such as data not being an object, is
                                        // only printed, and nothing reaches Flutter.
                                        ex.printStackTrace()
                                    }

                                }
                                "navigate" -> {
                                    // As with addFunctionPoint, a data field that is not an object
                                    // lands in the catch below.
                                    try {
                                        ((map["data"] as Map<*, *>).run {
                                            // The re-serialized navigate data goes to Flutter as a
                                            // navigate event on the UI thread. The same Double
                                            // widening applies.
                                            Gson().toJson(this)?.let {
                                                if (AppLogger.hasText(it)) {
                                                    activity.runOnUiThread(
                                                        ChannelEventDispatcher(
                                                            ChannelEvent("navigate", it), 1
                                                        )
                                                    )
                                                }
                                            }
                                        })
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            2 -> {
                // Kind 2 passes p1 to FlyVREventSender kind 1, which finishes the activity and
                // sends p1 as an openPage event.
                activity.runOnUiThread(
                    FlyVREventSender(
                        activity = activity,
                        payload = p1 as String,
                        kind = 1
                    )
                )
            }
            else -> {
                (p1 as String).let {
                    // Any other kind sends p1 unchanged as gio_track content when hasText accepts
                    // it. Unlike addFunctionPoint, no JSON parsing or number widening happens.
                    if (AppLogger.hasText(it)) {
                        activity.runOnUiThread(
                            ChannelEventDispatcher(
                                ChannelEvent(
                                    "gio_track",
                                    it
                                ),
                                3
                            )
                        )
                    }
                }
            }
        }
    }
}
