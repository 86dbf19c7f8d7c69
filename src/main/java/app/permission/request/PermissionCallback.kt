package app.permission.request

/**
 * Handlers of one request made through the headless permission fragment. A denial that the
 * system may ask again and one that it won't both run [onDenied].
 */
class PermissionCallback {
    var onGranted: () -> Any? = {}
    var onDenied: (List<String>) -> Any? = {}

    val rationaleCallback get() = onDenied
    val deniedCallback get() = onDenied

    fun dispatchGranted() {
        onGranted()
    }
}
