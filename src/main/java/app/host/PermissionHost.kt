package app.host

import android.content.Context

/** The activity a permission request is made from. */
class PermissionHost {
    var context: Context? = null
}
