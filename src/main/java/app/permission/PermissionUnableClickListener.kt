/*
 * Handles a button click in PermissionUnableFragment's dialog. Every kind first reports the click
 * to DialogInjector and runs the fragment's dismissCallback. Kind 0 then tries to open this app's
 * details page in system settings. If that start throws, it falls back to the general settings
 * screen, and only prints the stack trace if that also throws.
 */
package app.permission

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.cyrotor.android.library.PermissionUnableFragment
import com.growingio.android.sdk.autotrack.inject.DialogInjector

/**
 * Button listener of [PermissionUnableFragment]; case 0 opens the app's settings page,
 * falling back to the general settings screen.
 */
class PermissionUnableClickListener(
    val fragment: PermissionUnableFragment,
    val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                DialogInjector.dialogOnClick(null, dialogInterface, which)
                fragment.dismissCallback.invoke()
                try {
                    val intent = Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + fragment.requireContext().packageName)
                    )
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not
                    // be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fragment.requireContext().startActivity(intent)
                } catch (unused: Exception) {
                    try {
                        val settingsIntent = Intent("android.settings.SETTINGS")
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        fragment.requireContext().startActivity(settingsIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                DialogInjector.dialogOnClick(null, dialogInterface, which)
                fragment.dismissCallback.invoke()
            }
        }
    }
}
