package app.util

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.permission.PermissionCallbacks
import app.permission.PermissionResultHandler
import com.cyrotor.android.library.PermissionFragment
import com.cyrotor.android.library.PermissionTipsFragment
import kotlin.jvm.internal.Ref

/**
 * The app's log (one tag, set from the package name at start-up) and the small helpers the pages
 * share.
 */
object AppLogger {
    private var tag = "AppLogger"

    fun init(packageName: String) {
        tag = packageName
    }

    @JvmStatic
    fun log(message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun hasText(text: String?): Boolean = !text.isNullOrBlank()

    /** Logs a VR page event by name. */
    @JvmStatic
    fun sendEvent(name: String) {
        log(name)
    }

    /** The VR page's url for the user [userId]; callers add the page's own parameters. */
    @JvmStatic
    fun buildUri(url: String, userId: String): Uri.Builder =
        Uri.parse(url).buildUpon().appendQueryParameter("userId", userId)

    /**
     * Asks for [permissions] while a tips dialog says what they are for; [block] sets the
     * granted and denied handlers, which run once the answer is back.
     */
    @JvmStatic
    fun requestPermissions(
        activity: FragmentActivity,
        permissions: Array<String>,
        block: (PermissionCallbacks) -> Unit
    ) {
        val callbacks = PermissionCallbacks()
        block(callbacks)
        val manager = activity.supportFragmentManager
        val tipsFragment = PermissionTipsFragment()
        tipsFragment.arguments = Bundle().apply {
            putStringArray(PermissionTipsFragment.PERMISSION_TIP_ARGS, permissions)
        }
        tipsFragment.show(manager, PermissionTipsFragment.PERMISSION_TIP_TAG)
        val permissionFragment = Ref.ObjectRef<PermissionFragment>()
        val handler = PermissionResultHandler(
            ArrayList(permissions.asList()), permissions, callbacks, ArrayList(),
            activity, manager, tipsFragment, permissionFragment
        )
        permissionFragment.element = PermissionFragment { handler(it) }.apply {
            arguments = Bundle().apply { putStringArray(PermissionFragment.PERMISSION_ARGS, permissions) }
        }
        manager.beginTransaction()
            .add(permissionFragment.element, PermissionFragment.PERMISSION_TAG)
            .commitAllowingStateLoss()
    }
}
