package app.permission

import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.fragment.app.J_2
import kotlin.jvm.internal.Ref

/**
 * Called when the user comes back from the overlay settings screen; records whether
 * [permission] has been granted.
 */
class OverlayPermissionCallback(
    val overlayDialog: Ref.ObjectRef<*>,
    val activity: J_2,
    val deniedList: ArrayList<String>,
    val permission: String,
    val grantedList: ArrayList<String>
) : h.b_2<ActivityResult> {

    override fun a(result: ActivityResult) {
        // The dialog may never have been shown, so it is dismissed only when present.
        val dialog = overlayDialog.element as h.c_2?
        dialog?.b()
        // The returned ActivityResult is ignored; the grant is read from the system setting
        // itself.
        if (Settings.canDrawOverlays(activity)) {
            grantedList.add(permission)
        } else {
            deniedList.add(permission)
        }
    }
}
