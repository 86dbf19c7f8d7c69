/*
 * Holds one permission request's inputs. In requestPermissions it registers the request's handlers
 * under a fresh request code in PermissionRequestRegistry, then asks the system through one
 * PermissionFragment that is shared by tag. host must be set before requestPermissions is called.
 * Only deniedPermissions is asked for, while a grant reports the whole permissions list.
 */
package app.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.host.PermissionHost
import app.permission.request.PermissionCallback
import app.permission.request.PermissionRequestRegistry
import app.vr.ResultDispatcher
import cn.com.cyrotor.flutterhouse730.permission.PermissionFragment

/** A permission request of the VR page: what to ask for, and what runs on the answer. */
class PermissionRequestBuilder {
    lateinit var host: PermissionHost
    var permissions: List<String> = emptyList()
    var deniedPermissions: List<String> = emptyList()
    var grantedAction: ResultDispatcher? = null
    var deniedAction: ResultDispatcher? = null

    /** Asks the system for the denied permissions through the headless permission fragment. */
    fun requestPermissions() {
        val callback = PermissionCallback()
        callback.onGranted = { grantedAction?.dispatch(permissions) }
        callback.onDenied = { deniedAction?.dispatch(it) }
        // Codes start at 1 and rise by one for each request, so every open request keeps its own
        // registry entry.
        val requestCode = PermissionRequestRegistry.requestCodes.getAndIncrement()
        PermissionRequestRegistry.callbacks[requestCode] = callback
        val manager = (host.context as FragmentActivity).supportFragmentManager
        var fragment = manager.findFragmentByTag("PermissionFragment")
        if (fragment == null) {
            fragment = PermissionFragment()
            // commitNow attaches the fragment synchronously, so it is ready for the request on the
            // next line.
            manager.beginTransaction().add(fragment, "PermissionFragment").commitNow()
        }
        (fragment as PermissionFragment).requestPermissionsByFragment(deniedPermissions.toTypedArray(), requestCode)
    }

    object Checker {
        /**
         * An empty array counts as granted, because all is true when there are no elements.
         */
        fun hasPermissions(context: Context, permissions: Array<String>): Boolean = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    companion object {
        val checker = Checker
    }
}
