/*
 * Checks for WhatsApp and opens it by its package name. Also writes booleans and longs to the
 * private "permissions" shared preferences through the application context.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import cn.com.cyrotor.flutterhouse730.House730Application

/**
 * WhatsApp, the customer chat app, and the permission outcomes the permission library stores.
 */
object CustomerChatUtils {
    private const val PACKAGE = "com.whatsapp"
    private const val AREA_CODE = "852"

    @JvmStatic
    fun isWhatsAppInstalled(context: Context): Boolean = try {
        // getPackageInfo throws NameNotFoundException when the package is absent, which becomes
        // false.
        context.packageManager.getPackageInfo(PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Opens the chat with [to] holding [msg]; [isAddCode] puts the area code before the number. */
    @JvmStatic
    fun openWhatsAppChat(context: Context, to: String, msg: String, isAddCode: Boolean?) {
        // Only true adds the code: to = 98765432 gives 85298765432, while false and null keep the
        // number as given.
        val phone = if (isAddCode == true) AREA_CODE + to else to
        val uri = Uri.parse("whatsapp://send?phone=" + Uri.encode(phone) + "&text=" + Uri.encode(msg))
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, uri).setPackage(PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    @JvmStatic
    fun putBoolean(value: Boolean, key: String) {
        // apply writes in the background, so the value may not be on disk yet when this returns.
        preferences().edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun putLong(value: Long, key: String) {
        preferences().edit().putLong(key, value).apply()
    }

    private fun preferences() =
        House730Application.appContext.getSharedPreferences("permissions", Context.MODE_PRIVATE)
}
