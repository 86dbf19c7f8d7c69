package app.permission

/** What runs when a permission request is answered: all granted, or the denied ones. */
class PermissionCallbacks {
    var onGranted: (() -> Any?)? = null
    var onDenied: ((Array<String>) -> Unit)? = null
}
