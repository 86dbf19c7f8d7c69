/*
 * Tests the dialog PermissionUnableFragment.show puts up for denied permissions. It checks the
 * message built from the permission names, the title and the two buttons. The positive button
 * opens the app's details page in system settings, and the negative button only closes the dialog.
 * Each path runs the dismiss callback, and an empty list shows no dialog.
 */
package com.cyrotor.android.library

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.RECORD_AUDIO
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionUnableFragmentTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Counts calls of the dismiss callback that show passes in. It only grows, so the tests check
     * for more than zero.
     */
    private var dismissed = 0

    /**
     * The dialog comes up through tasks posted to the main looper, so it and any later click are
     * only visible after idling.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(vararg denied: String): AlertDialog? {
        PermissionUnableFragment.show(activity, denied.toList()) { dismissed++ }
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog?
    }

    /**
     * The message, then the positive (button1) and negative (button2) labels.
     */
    private fun AlertDialog.texts() =
        listOf(android.R.id.message, android.R.id.button1, android.R.id.button2).map { findViewById<TextView>(it)!!.text.toString() }

    @Test
    fun deniedShowsSettingsDialogWhoseGoToSettingsOpensAppDetails() {
        val dialog = show(CAMERA)!!
        assertEquals(listOf("我们需要访问您的\"相机\"权限，请设置“示例应用”允许使用该权限", "前往设置", "取消"), dialog.texts())
        assertEquals("权限设置", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:com.house730.app"), settings.data)
        assertTrue(dismissed > 0)
    }

    @Test
    fun ownTipForOnePermissionCancelDismissesAndNoneShowsNothing() {
        val dialog = show(RECORD_AUDIO)!!
        // Here the microphone has a tip of its own rather than the generic sentence about access.
        assertEquals("无法使用麦克风，请设置“示例应用”允许访问您的麦克风", dialog.texts()[0])
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(dismissed > 0 && !dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Clears the latest dialog, so the null that follows shows that an empty list opened no
        // dialog.
        ShadowDialog.reset()
        assertNull(show())
        // With two permissions, the names are joined in the given order and the ending switches to
        // the plural wording.
        assertEquals("我们需要访问您的\"相册\"\"相机\"权限，请设置“示例应用”允许使用这些权限", show(READ_MEDIA_IMAGES, CAMERA)!!.texts()[0])
    }
}
