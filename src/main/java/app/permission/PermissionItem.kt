package app.permission

import android.Manifest
import android.content.Context
import cn.com.cyrotor.flutterhouse730.R

/** The permissions the pages ask for, with the name the permission dialogs show. */
enum class PermissionItem(val permission: String, private val tipRes: Int) {
    CAMERA(Manifest.permission.CAMERA, R.string.permission_camera),
    READ_MEDIA_IMAGES(Manifest.permission.READ_MEDIA_IMAGES, R.string.permission_album);

    fun getTip(context: Context): String = context.getString(tipRes)
}
