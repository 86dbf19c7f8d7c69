/*
 * Launches MainActivity under Robolectric and checks its start and end: analytics configuration
 * taken from string resources, channel handlers and plugins on the Flutter engine, VR platform
 * views built from creation params, finishing of a repeated launcher start, and an exit event on
 * house730/EventChannelNativeUtil. Channel traffic goes through the testing helpers invoke and
 * listen.
 */
package cn.com.cyrotor.flutterhouse730

import android.content.Intent
import app.plugin.channel.LanguageChannelPlugin
import app.vr.VrPlatformView
import com.growingio.android.sdk.autotrack.GrowingAutotracker
import io.flutter.plugins.FlutterSharePlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Replies
import testing.invoke
import testing.listen
import testing.startApp

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * ACTION_MAIN plus CATEGORY_LAUNCHER; the finish test drops or swaps one half at a time.
     */
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @Test
    fun startUpTracksAttachesPluginsAndMakesVrViews() {
        val activity = startApp()
        val engine = activity.flutterEngine
        val config = GrowingAutotracker.getConfiguration()

        assertFalse(activity.isFinishing)
        assertEquals(
            listOf(R.string.growing_io_project_id, R.string.growing_io_url_scheme,
                R.string.growing_io_collection_server_host, R.string.growing_io_datasource_id).map { activity.getString(it) },
            listOf(config.projectId, config.urlScheme, config.dataCollectionServerHost, config.dataSourceId))
        assertEquals(listOf("sn"), invoke(activity, "house730/MethodChannelLanguage", "GetDeviceUUID").values)
        // Only the boolean result is checked; what Replies collects is not asserted.
        assertTrue(engine.dartExecutor.invokeMethod("house730/voice", "none", null, Replies()))
        assertTrue(engine.plugins.has(FlutterSharePlugin::class.java))

        val vrEvents = listen(activity, "house730/EventChannelVRTakeLook")
        // Empty vrType and vrUrl still give a VrPlatformView, and the only event it sends is
        // VR_FINISH_PAGE.
        val params = mapOf("vrType" to "", "imNewEstateInfoJson" to """{"estateId":"e1","vrUrl":""}""",
            "imSenderUserInfoJson" to "{}", "imAgentUserInfoJson" to "{}")
        assertTrue(engine.platformViewsController.createView(1, "NewEstateVRWebView", params) is VrPlatformView)
        assertEquals(listOf("VR_FINISH_PAGE"), vrEvents.titles())
    }

    @Test
    fun onlySecondLauncherStartFinishes() {
        fun startNotRoot(intent: Intent): MainActivity {
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
            // Set before setup() so the activity is already not the task root while it is being
            // created.
            shadowOf(controller.get()).setIsTaskRoot(false)
            return controller.setup().get()
        }

        // Only the full launcher intent finishes a non-root start; with CATEGORY_LAUNCHER missing
        // or ACTION_VIEW in place of ACTION_MAIN the activity stays.
        assertTrue(startNotRoot(Intent(launcher)).isFinishing)
        assertFalse(startNotRoot(Intent(Intent.ACTION_MAIN)).isFinishing)
        assertFalse(startNotRoot(Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_LAUNCHER)).isFinishing)
    }

    @Test
    fun exitTellsFlutterOnlyWhileItListens() {
        // As in a fresh process, where Flutter has not listened yet.
        LanguageChannelPlugin.eventSink = null
        // With no listener, exit must still pass through destroy without error, and it leaves
        // nothing for a later listener to receive.
        Robolectric.buildActivity(MainActivity::class.java, launcher).setup().pause().stop().destroy()

        val controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val events = listen(controller.get(), "house730/EventChannelNativeUtil")
        controller.pause().stop().destroy()

        // Exactly one event, coming from the second destroy only.
        assertEquals(listOf("""{"title":"onAppExit","content":"onAppExit","content1":""}"""), events.values)
    }
}
