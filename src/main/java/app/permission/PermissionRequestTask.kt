/*
 * Runs as an AsyncTask. doInBackground keeps the request's permissions that are not yet granted,
 * checking them one at a time. onPostExecute, on the main thread, then sends the full list to
 * grantedAction when none are missing, or the missing ones to deniedAction.
 */
package app.permission

import android.app.Activity
import android.os.AsyncTask

/** Checks a request's permissions off the main thread, then runs its granted or denied action. */
@Suppress("DEPRECATION")
class PermissionRequestTask(
    private val request: PermissionRequestBuilder,
    private val activity: Activity
) : AsyncTask<Void, Void, List<String>>() {

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: Void?): List<String> =
        request.permissions.filter { !PermissionRequestBuilder.checker.hasPermissions(activity, arrayOf(it)) }

    @Deprecated("AsyncTask")
    override fun onPostExecute(denied: List<String>) {
        if (denied.isEmpty()) {
            request.grantedAction?.dispatch(request.permissions)
        } else {
            request.deniedAction?.dispatch(denied)
        }
    }
}
