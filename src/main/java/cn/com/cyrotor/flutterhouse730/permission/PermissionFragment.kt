/*
 * Runs runtime permission requests and turns each result into calls on a callback that
 * PermissionRequestRegistry.callbacks holds under the request code. Callers start a request
 * through requestPermissionsByFragment, and the system answers in onRequestPermissionsResult. That
 * method sorts the permissions into granted, denied-with-rationale and denied lists, takes the
 * callback out of the registry and fires the matching handlers. The other lifecycle overrides only
 * forward events to the autotrack FragmentInjector.
 */
package cn.com.cyrotor.flutterhouse730.permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.growingio.android.sdk.autotrack.inject.FragmentInjector
import app.permission.request.PermissionRequestRegistry

class PermissionFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the instance across configuration changes, so the same fragment stays attached
        // while a request is pending.
        @Suppress("DEPRECATION")
        retainInstance = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val deniedList = arrayListOf<String>()
        val rationaleList = arrayListOf<String>()
        val acceptList = arrayListOf<String>()
        for (index in permissions.indices) {
            val permission = permissions[index]
            // A denial for which the system would still show a rationale goes to rationaleList,
            // and any other denial goes to deniedList.
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    rationaleList += permission
                } else {
                    deniedList += permission
                }
            } else {
                acceptList += permission
            }
        }
        // remove consumes the entry, so each request code is answered at most once; with no
        // registered callback every handler call below is skipped.
        val callback = PermissionRequestRegistry.callbacks.remove(requestCode)
        if (rationaleList.isNotEmpty()) callback?.run {
            rationaleCallback.invoke(rationaleList)
        }
        // This runs even when rationaleCallback already ran, so one request can reach both
        // handlers.
        if (deniedList.isNotEmpty()) {
            callback?.run {
                deniedCallback.invoke(deniedList)
            }
        }
        // onGranted needs every result granted: with CAMERA granted and STORAGE denied with
        // rationale, only rationaleCallback runs. An empty result, as on a cancelled request,
        // calls nothing.
        if (acceptList.isNotEmpty() && rationaleList.isEmpty() && deniedList.isEmpty()) {
            callback?.run {
                onGranted()
            }
        }
    }

    /**
     * requestCode must be the key the callback was stored under in the registry, or the result
     * finds no callback.
     */
    fun requestPermissionsByFragment(permissions: Array<String>, requestCode: Int) {
        requestPermissions(permissions, requestCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        FragmentInjector.androidxFragmentOnDestroyView(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentInjector.androidxFragmentOnHiddenChanged(this, hidden)
    }

    override fun onResume() {
        super.onResume()
        FragmentInjector.androidxFragmentOnResume(this)
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentInjector.androidxFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
