/*
 * Robolectric tests of the house730/MethodChannelLanguage channel. Each test sends a method call
 * through the started app's Flutter engine and checks the intent it starts, the replies, or
 * LanguageConfig. Some handlers reply or start activities from other threads, so those tests run
 * the main looper through waitFor until the effect shows or five seconds pass. started() pops the
 * shadow activity's queue of started intents, so each call consumes one intent.
 */
package app.plugin.channel

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import app.locale.LanguageConfig
import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity
import cn.com.cyrotor.flutterhouse730.ui.FlyVRWebViewActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.forgetFileProviderRoots
import testing.invoke
import testing.startApp
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LanguageChannelPluginTest {
    /**
     * host is the activity startApp returns; its flutterEngine is what later calls go through.
     */
    private val host = startApp()
    private val app = RuntimeEnvironment.getApplication()

    init {
        // Runs for every test, since JUnit builds a fresh instance for each test method.
        forgetFileProviderRoots()
    }

    private fun call(method: String, arguments: Any? = null) =
        invoke(host, "house730/MethodChannelLanguage", method, arguments)

    /**
     * Returns and removes the next started intent, or null when none is queued.
     */
    private fun started(): Intent? = shadowOf(host).nextStartedActivity

    /** Runs the main looper until [done], while the plugin's coroutines and threads work. */
    private fun waitFor(done: () -> Boolean) {
        // The five-second cap makes waitFor return even if done never holds, so waitFor { false }
        // simply idles for the whole time.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            // Idling runs work posted to the main looper, such as replies and activity starts sent
            // from other threads.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun installWhatsApp() {
        // With this package installed, the plugin's check for com.whatsapp succeeds.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
    }

    @Test
    fun openCommonWebViewPutsPageExtras() {
        // shareUrl and isFromLogin are absent here, so there is no shareUrl extra and isFromLogin
        // is false, while isNeedRefresh defaults to true.
        call("OpenNativeCommonWebViewPage", mapOf(
            "url" to "https://h.example/a", "isNeedCookie" to true, "cookie" to "k=v",
            "shareHideKeys" to listOf("a", "b"), "hideNav" to true,
        ))
        val intent = started()!!
        assertEquals(CommonWebViewActivity::class.java.name, intent.component!!.className)
        assertEquals("https://h.example/a", intent.getStringExtra("url"))
        assertFalse(intent.hasExtra("shareUrl"))
        assertTrue(intent.getBooleanExtra("isNeedCookie", false))
        assertEquals("k=v", intent.getStringExtra("cookie"))
        assertArrayEquals(arrayOf("a", "b"), intent.getStringArrayExtra("shareHideKeys"))
        assertFalse(intent.getBooleanExtra("isFromLogin", true))
        assertTrue(intent.getBooleanExtra("isNeedRefresh", false))
        assertTrue(intent.getBooleanExtra("hideNav", false))

        // When given, shareUrl comes through, and isFromLogin true and isNeedRefresh false
        // override those defaults.
        call("OpenNativeCommonWebViewPage", mapOf(
            "url" to "https://h.example/b", "shareUrl" to "https://h.example/s", "isNeedCookie" to false,
            "isFromLogin" to true, "isNeedRefresh" to false, "hideNav" to false,
        ))
        started()!!.run {
            assertEquals("https://h.example/s", getStringExtra("shareUrl"))
            assertTrue(getBooleanExtra("isFromLogin", false))
            assertFalse(getBooleanExtra("isNeedRefresh", true))
        }
    }

    @Test
    fun openFlyVRPutsPageExtras() {
        call("OpenFlyVR", mapOf("url" to "https://h.example/fly/1", "isNeedCookie" to true, "cookie" to "k=v"))
        val intent = started()!!
        assertEquals(FlyVRWebViewActivity::class.java.name, intent.component!!.className)
        assertEquals("https://h.example/fly/1", intent.getStringExtra("url"))
        assertTrue(intent.getBooleanExtra("isNeedCookie", false))
        assertEquals("k=v", intent.getStringExtra("cookie"))
        assertTrue(intent.getBooleanExtra("isNeedRefresh", false))
    }

    @Test
    fun pagesOpenWithOnlyAUrl() {
        // Both pages open from a map holding only url, so the other keys are optional.
        for ((method, page) in listOf("OpenNativeCommonWebViewPage" to CommonWebViewActivity::class.java, "OpenFlyVR" to FlyVRWebViewActivity::class.java)) {
            call(method, mapOf("url" to "https://h.example/only"))
            val intent = started()!!
            assertEquals(page.name, intent.component!!.className)
            assertEquals("https://h.example/only", intent.getStringExtra("url"))
        }
    }

    @Test
    fun sendMessageToWhatsAppOpensChatOnlyWithNumberAndText() {
        installWhatsApp()
        // isAddCode true puts 852 before the number, and the text is percent-encoded:
        // phone=85298765432&text=hi%20there.
        call("SendMessageToWhatsApp", mapOf("phoneNumber" to "98765432", "msg" to "hi there", "isAddCode" to true))
        var intent: Intent? = null
        // The chat starts off the main thread, so the test polls until an intent appears.
        waitFor { started()?.also { intent = it } != null }
        assertEquals("com.whatsapp", intent!!.`package`)
        assertEquals(Uri.parse("whatsapp://send?phone=85298765432&text=hi%20there"), intent!!.data)

        // Without msg no chat opens; idling the full five seconds means a late start would still
        // be caught.
        call("SendMessageToWhatsApp", mapOf("phoneNumber" to "98765432"))
        waitFor { false }
        assertNull(started())
    }

    @Test
    fun canLaunchWhatsAppRepliesOnMainThread() {
        val replies = mutableListOf<Pair<Any?, Boolean>>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) {
                // Records each reply along with whether it arrived on the main looper's thread.
                replies += result to (Looper.myLooper() == Looper.getMainLooper())
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }
        // Goes through dartExecutor directly so the test holds the MethodChannel.Result itself.
        host.flutterEngine.dartExecutor.invokeMethod("house730/MethodChannelLanguage", "CanLaunchWhatsApp", null, result)
        waitFor { replies.isNotEmpty() }
        installWhatsApp()
        host.flutterEngine.dartExecutor.invokeMethod("house730/MethodChannelLanguage", "CanLaunchWhatsApp", null, result)
        waitFor { replies.size == 2 }
        // The check before installing answers false and the one after answers true, both on the
        // main thread.
        assertEquals(listOf(false to true, true to true), replies)
    }

    @Test
    fun apkInstallStartsInstallerOnProviderUri() {
        val apk = File(app.filesDir, "update.apk").apply { writeText("apk") }
        call("AndroidApkInstall", mapOf("filePath" to apk.path))
        val intent = started()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // A file under filesDir maps to a content URI of the com.house730.app.fileProvider
        // authority.
        assertEquals(Uri.parse("content://com.house730.app.fileProvider/files/update.apk"), intent.data)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The grant flag gives the installer read access to that content URI.
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // An empty path and null arguments both start nothing.
        call("AndroidApkInstall", mapOf("filePath" to ""))
        call("AndroidApkInstall", null)
        assertNull(started())
    }

    @Test
    fun languageChangeSetsTheOneLanguageOnlyToKnownCodes() {
        call("LanguageChange", mapOf("language" to "en_US"))
        waitFor { LanguageConfig.currentLanguage == "en_US" }
        assertEquals("en_US", LanguageConfig.currentLanguage)
        call("LanguageChange", mapOf("language" to "fr_FR"))
        // fr_FR is not a known code, so en_US stays; a fixed sleep is used because there is no
        // change to wait for.
        Thread.sleep(200)
        assertEquals("en_US", LanguageConfig.currentLanguage)
        call("LanguageChange", mapOf("language" to "zh_Hant_TW"))
        waitFor { LanguageConfig.currentLanguage == "zh_Hant_TW" }
        assertEquals("zh_Hant_TW", LanguageConfig.currentLanguage)
    }

    @Test
    fun go2AppStoreOpensStoreOnlyWhenInstalledAndEnabled() {
        // Without the store package, or with it disabled, nothing starts; only an enabled install
        // opens a market: URI in that package.
        call("Go2AppStore")
        assertNull(started())
        val store = PackageInfo().apply {
            packageName = "com.android.vending"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending"; enabled = false }
        }
        shadowOf(app.packageManager).installPackage(store)
        call("Go2AppStore")
        assertNull(started())
        // Installing again pushes the changed enabled flag into the shadow package manager.
        store.applicationInfo!!.enabled = true
        shadowOf(app.packageManager).installPackage(store)
        call("Go2AppStore")
        val intent = started()!!
        assertEquals("com.android.vending", intent.`package`)
        assertEquals("market", intent.data!!.scheme)
    }

    @Test
    fun go2NotifySettingsOpensTheAppsNotificationSettings() {
        call("Go2AndroidNotifySettings")
        val intent = started()!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals("com.house730.app", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun notificationStateAndDeviceIdAreReplied() {
        // values holds the call's replies. Notifications are on at first, then off after the
        // shadow NotificationManager is changed.
        assertEquals(listOf(true), call("IsAppNotificationEnable").values)
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        assertEquals(listOf(false), call("IsAppNotificationEnable").values)
        assertEquals(listOf("sn"), call("GetDeviceUUID").values)
    }

    @Test
    fun unknownOrFailingMethodSendsNoReply() {
        // An unknown method and a handler that throws both leave the reply list empty, and the
        // failing call starts no activity.
        assertEquals(emptyList<Any?>(), call("NoSuchMethod").values)
        // Outside every FileProvider root: the handling throws inside the plugin.
        assertEquals(emptyList<Any?>(), call("AndroidApkInstall", mapOf("filePath" to "/proc/x.apk")).values)
        assertNull(started())
    }
}
