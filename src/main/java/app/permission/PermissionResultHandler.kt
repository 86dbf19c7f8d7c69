/*
 * Works through the map of permission name to granted flag from a multiple-permission request, in
 * a fixed order. It splits the entries into granted and denied maps and passes each requested
 * permission's state to CustomerChatUtils. It then stamps each denial with the current time. Next
 * it calls onGranted only if the granted count matches the permissions array, and otherwise calls
 * onDenied. Last, it tears down the tips fragment and the fragment held in the Ref.
 */
package app.permission

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.cyrotor.android.library.PermissionTipsFragment
import kotlin.jvm.internal.Ref
import app.util.CustomerChatUtils

/**
 * Handles the result map of a multiple-permission request: stores the outcome of each
 * permission, notifies [callbacks] and removes the helper fragments.
 */
class PermissionResultHandler(
    val permissionsToRequest: ArrayList<String>,
    val permissions: Array<String>,
    val callbacks: PermissionCallbacks,
    deniedList: ArrayList<String>,
    val host: FragmentActivity,
    val supportFragmentManager: FragmentManager,
    val tipsFragment: PermissionTipsFragment,
    val mediaPermissionFragment: Ref.ObjectRef<*>
) : (Any?) -> Any? {

    override fun invoke(result: Any?): Any? {
        val results = result as Map<*, *>
        val granted = LinkedHashMap<Any?, Any?>()
        for (entry in results.entries) {
            // Each value must be a non-null Boolean, or the cast throws.
            if (entry.value as Boolean) {
                granted[entry.key] = entry.value
            }
        }
        // A permission missing from the result map is reported as false, because it never enters
        // granted.
        for (permission in permissionsToRequest) {
            CustomerChatUtils.putBoolean(granted.containsKey(permission), permission)
        }
        val denied = LinkedHashMap<Any?, Any?>()
        for (entry in results.entries) {
            if (!(entry.value as Boolean)) {
                denied[entry.key] = entry.value
            }
        }
        // remember when each permission was denied
        for (entry in denied.entries) {
            // The key wraps the permission name, for example
            // "DeniedTime[android.permission.CAMERA]".
            CustomerChatUtils.putLong(System.currentTimeMillis(), "DeniedTime[" + entry.key + "]")
        }
        val deniedForever = LinkedHashMap<Any?, Any?>()
        for (entry in denied.entries) {
            // Keeps the denied entries for which the activity reports that no rationale should be
            // shown.
            if (!host.shouldShowRequestPermissionRationale(entry.key as String)) {
                deniedForever[entry.key] = entry.value
            }
        }
        // Example: with 3 permissions and 2 granted, the sizes differ, so onDenied receives the
        // single denied name.
        if (permissions.size == granted.size) {
            callbacks.onGranted?.invoke()
        } else {
            val onDenied = callbacks.onDenied
            if (onDenied != null) {
                val keySet = denied.keys
                val deniedPermissions = ArrayList<String>(denied.size)
                for (key in keySet) {
                    deniedPermissions.add(key as String)
                }
                onDenied.invoke(deniedPermissions.toTypedArray())
            }
        }
        // The tips fragment is dismissed only while the fragment manager still lists it.
        if (supportFragmentManager.fragments.contains(tipsFragment)) {
            tipsFragment.dismiss()
        }
        val fragment = mediaPermissionFragment.element as Fragment?
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go ahead even after the activity has saved
            // its state.
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        return Unit
    }
}
