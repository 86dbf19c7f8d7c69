package app.permission.request

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Open requests by request code, until the permission fragment hands their answer on. */
object PermissionRequestRegistry {
    val requestCodes = AtomicInteger(1)
    val callbacks: MutableMap<Int, PermissionCallback> = ConcurrentHashMap()
}
