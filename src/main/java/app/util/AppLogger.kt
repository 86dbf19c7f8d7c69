package app.util

import android.util.Log

/**
 * The app's log: one tag, set from the package name at start-up.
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
}
