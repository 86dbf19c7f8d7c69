package app.permission

/** The permissions the manifest declares, read once. */
object PermissionCache {
    var manifestPermissions: MutableList<String>? = null
}
