/*
 * The callback's kind decides both what target must be and what happens. Kinds 0 and 1 run a
 * ChatShareTask retry on the VRTakeLookActivity's UI thread, and any other kind resumes a
 * suspended Continuation. p1 is never read.
 */
package app.vr

import cn.com.cyrotor.flutterhouse730.ui.VRTakeLookActivity
import kotlin.coroutines.Continuation

class VrTakeLookCallback(
    val kind: Int,
    val target: Any,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                (target as VRTakeLookActivity).runOnUiThread(
                    ChatShareTask.TAKE_CHAT_RETRY
                )
            }
            1 -> {
                (target as VRTakeLookActivity).runOnUiThread(
                    ChatShareTask.SHARE_TEXT_RETRY
                )
            }
            else -> {
                (target as Continuation<Unit>)
                    .resumeWith(Result.success(Unit))
            }
        }
    }
}
