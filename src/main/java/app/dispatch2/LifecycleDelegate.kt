/*
 * Routes lifecycle events to one of two targets chosen by kind: kind 0 passes the owner and event
 * to a plugin helper, and any other kind keeps a holder's started flag in step.
 */
package app.dispatch2

import T1.ViewStateHolder
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.growingio.flutter.plugin.FlutterGrowingAutotrackerPlugin

class LifecycleDelegate(val kind: Int, val target: Any) : LifecycleEventObserver {
    override fun onStateChanged(p1: LifecycleOwner, p2: Event) {
        if (kind != 0) {
            val v0 = target as ViewStateHolder
            if (p2 === Event.ON_START) {
                v0.started = true
            } else {
                // Events other than ON_START and ON_STOP leave started unchanged.
                if (p2 === Event.ON_STOP) v0.started = false
            }
            return
        }
        val v0 = target as FlutterGrowingAutotrackerPlugin
        FlutterGrowingAutotrackerPlugin.e(v0, p1, p2)
    }
}
