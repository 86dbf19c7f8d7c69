/*
 * Callbacks for the file chooser permission flow of CommonWebViewActivity. Kinds 1 and 2 fill in a
 * PermissionCallbacks whose denial handler is another instance of this class that cancels the
 * pending chooser. Kind 0 and any other kind answer filePathCallback with null and clear it.
 */
package app.vr

import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity
import app.permission.PermissionCallbacks

class WebViewChooserCallback(
    val activity: CommonWebViewActivity,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                activity.filePathCallback?.onReceiveValue(null)
                activity.filePathCallback = null
            }
            1 -> {
                (p1 as PermissionCallbacks).run {
                    onGranted = ActivityHookAction(activity, 0)
                    onDenied = WebViewChooserCallback(activity, 0)
                }
            }
            2 -> {
                (p1 as PermissionCallbacks).run {
                    onGranted = ActivityHookAction(activity, 1)
                    onDenied = WebViewChooserCallback(activity, 3)
                }
            }
            else -> {
                activity.filePathCallback?.onReceiveValue(null)
                activity.filePathCallback = null
            }
        }
    }
}
