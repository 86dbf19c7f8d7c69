/*
 * Robolectric tests of VrPlatformView. create builds one through the engine's
 * platformViewsController after granting or denying RECORD_AUDIO, then waits out its background
 * permission check and main-thread work. The top-level helpers read the loaded url's parameters,
 * deny permission requests, drive the house730 bridge, check link handling and keep what the page
 * set for debugging. Results are read from events on house730/EventChannelVRTakeLook, from the
 * shadow WebView, and from Robolectric's toast, log and audio state.
 */
package app.vr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import app.bridge.JsBridge
import app.executor.TaskExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testing.listen
import testing.startApp
import java.util.concurrent.FutureTask

fun userJson(id: String) = """{"userName":"$id","nickName":"N$id","imagePath":"p.png"}"""

fun estateJson(vrUrl: String) = """{"estateId":"e1","vrUrl":"$vrUrl","vrId":"h1"}"""

/** The page url's query parameters, after its base. */
fun query(url: String?): Map<String, String?> {
    val uri = Uri.parse(url)
    // Fails unless the url's base, with its query cleared, is the VR room url, so only the
    // parameters are compared.
    assertEquals("https://vr.example.com/room", uri.buildUpon().clearQuery().toString())
    return uri.queryParameterNames.associateWith { uri.getQueryParameter(it) }
}

/** Answers the last permission request of [activity] as the system does when the user denies it. */
fun denyRequest(activity: Activity) {
    // Fails unless the last request asked only for RECORD_AUDIO, then answers it as denied.
    val request = shadowOf(activity).lastRequestedPermission
    assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
}

/** The bridge's calls the VR page and activity share: take chat, share, invite and the log they leave. */
fun callChatShareInvite(webView: WebView): List<String> {
    // The page's bridge is registered under the name house730.
    val bridge = shadowOf(webView).getJavascriptInterface("house730") as JsBridge
    bridge.takeChat("t")
    bridge.shareText("s")
    bridge.inviteVr("i")
    // Runs whatever the handlers posted to the main looper before the log is read.
    shadowOf(Looper.getMainLooper()).idle()
    // Keeps only the three handler messages, in the order they were logged.
    return ShadowLog.getLogs().map { it.msg }.filter { it in setOf("onTakeChat", "onShareText", "onInviteVR") }
}

/** Robolectric's WebView, keeping what the page last set for remote debugging. */
@Implements(WebView::class)
class DebuggingWebView : ShadowWebView() {
    companion object {
        /**
         * Static, so the value outlives any one WebView; null means the page never set it.
         */
        var debugging: Boolean? = null

        @JvmStatic
        @Implementation(methodName = "setWebContentsDebuggingEnabled")
        fun keepDebugging(enabled: Boolean) {
            debugging = enabled
        }
    }
}

/** Clicks on links of the page in [webView], whose client starts other apps from [activity]. */
fun checkLinks(webView: WebView, activity: Activity) {
    val client = shadowOf(webView).webViewClient
    fun open(url: String): Intent? {
        // The client must take over every url here by returning true.
        assertTrue(client.shouldOverrideUrlLoading(webView, url))
        return shadowOf(activity).nextStartedActivity
    }
    // Before WhatsApp is installed, tel:, sms: and a full wa.me link each open as a plain
    // ACTION_VIEW intent.
    for (url in listOf("tel:123", "sms:456", "https://wa.me/852123?text=hi")) {
        assertEquals(listOf(Intent.ACTION_VIEW, url), open(url)!!.run { listOf(action, dataString) })
    }
    shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
    // With WhatsApp installed, a wa.me link missing the number or the text opens nothing.
    assertNull(open("https://wa.me/?text=hi"))
    assertNull(open("https://wa.me/852123"))
    val chat = open("https://wa.me/852123?text=hi")!!
    assertEquals(listOf("com.whatsapp", "whatsapp://send?phone=852123&text=hi"), listOf(chat.`package`, chat.dataString))
    // Links on vr.example.com, https or http, load in the same WebView instead of starting an app.
    for (url in listOf("https://vr.example.com/next", "http://vr.example.com/plain")) {
        assertNull(open(url))
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }
    // Another host goes to the system as ACTION_VIEW, and the WebView's last loaded url stays
    // unchanged.
    assertEquals(listOf(Intent.ACTION_VIEW, "https://example.com/next"), open("https://example.com/next")!!.run { listOf(action, dataString) })
    assertEquals("http://vr.example.com/plain", shadowOf(webView).lastLoadedUrl)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DebuggingWebView::class])
class VrPlatformViewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = startApp()
    private val events = listen(host, "house730/EventChannelVRTakeLook")

    private fun create(
        granted: Boolean = true,
        vrType: String = "vr_type_took_look_from_chat",
        vrUrl: String = "https://vr.example.com/room",
        agent: String = "a1",
    ): VrPlatformView {
        // The grant or denial is set on the application before the view checks it.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        else shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val params = mapOf(
            "vrType" to vrType, "imNewEstateInfoJson" to estateJson(vrUrl),
            "imSenderUserInfoJson" to userJson("s1"), "imAgentUserInfoJson" to userJson(agent),
        )
        // Creates view id 1 of type NewEstateVRWebView, with params as its creation arguments.
        val view = host.flutterEngine.platformViewsController.createView(1, "NewEstateVRWebView", params)
        // TaskExecutor has a single thread, so waiting on an empty task there waits out every
        // check queued before it; idling then runs the results posted back.
        FutureTask<Unit> {}.also(TaskExecutor.executor::execute).get()
        shadowOf(Looper.getMainLooper()).idle()
        return view as VrPlatformView
    }

    @Test
    fun grantedLoadsVrUrlWithTypeParameters() {
        val base = mapOf("userId" to "s1", "hid" to "h1", "imRecId" to "a1")
        // The two known types add channel, page and location parameters. Any other type keeps only
        // userId (the sender), hid (the estate's vrId) and imRecId (the agent's userName).
        val expected = mapOf(
            "vr_type_took_look_from_chat" to base + mapOf("vr_channel" to "消息", "vr_page" to "消息詳情頁", "vr_location" to "消息詳情_開始VRChat"),
            "vr_type_took_look_from_new_estate_detail" to base + mapOf("vr_channel" to "新盤", "vr_page" to "選擇代理頁", "vr_location" to "選擇代理_VRChat"),
            "other" to base,
        )
        for ((type, parameters) in expected) {
            val view = create(vrType = type)
            assertEquals(parameters, query(shadowOf(view.webView).lastLoadedUrl))
            // The page has set WebView debugging to false in every case.
            assertEquals(false, DebuggingWebView.debugging)
            host.flutterEngine.platformViewsController.disposeView(1)
        }
        assertEquals(emptyList<String>(), events.titles())
    }

    @Test
    fun deniedToastsAndFinishes() {
        val view = create(granted = false)
        // A denial shows a toast, sends VR_FINISH_PAGE and loads no page.
        denyRequest(host)

        assertEquals("請開啟錄音權限", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("VR_FINISH_PAGE"), events.titles())
        assertNull(shadowOf(view.webView).lastLoadedUrl)
    }

    @Test
    fun interruptedRequestLoadsNothing() {
        val view = create(granted = false)
        // An empty result, as when a request is interrupted, loads nothing and sends no event.
        host.onRequestPermissionsResult(shadowOf(host).lastRequestedPermission.requestCode, arrayOf(), intArrayOf())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(view.webView).lastLoadedUrl)
        assertEquals(emptyList<String>(), events.titles())
    }

    @Test
    fun emptyUrlOrAgentFinishesWithoutPage() {
        // An empty vrUrl or an empty agent userName each send VR_FINISH_PAGE once without loading.
        for (view in listOf(create(vrUrl = ""), create(agent = ""))) {
            assertNull(shadowOf(view.webView).lastLoadedUrl)
        }
        assertEquals(listOf("VR_FINISH_PAGE", "VR_FINISH_PAGE"), events.titles())
    }

    @Test
    fun bridgeTracksRunsHandlersAndBackWalksHistory() {
        val webView = create().webView
        val bridge = shadowOf(webView).getJavascriptInterface("house730") as JsBridge

        // The JSON is sent as the content of a VR_GIO_TRACK event.
        bridge.addFunctionPoint("""{"event":"tap"}""")
        assertEquals(listOf("onTakeChat", "onShareText", "onInviteVR"), callChatShareInvite(webView))
        // With two history entries, the first backPress goes back and the second, with nothing
        // left to go back to, sends VR_FINISH_PAGE.
        listOf("https://vr.example.com/room", "https://vr.example.com/next").forEach(shadowOf(webView)::pushEntryToHistory)
        bridge.backPress()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("VR_GIO_TRACK"), events.titles())
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals("""{"event":"tap"}""", events.channelEvents()[0]["content"].asString)
        bridge.backPress()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("VR_GIO_TRACK", "VR_FINISH_PAGE"), events.titles())
    }

    @Test
    fun linksGoToSystemChatAppOrView() {
        checkLinks(create().webView, host)
    }

    @Test
    fun headsetSwitchesAudioUntilDisposed() {
        val view = create()
        val audio = app.getSystemService(AudioManager::class.java)!!
        fun plug(state: Int) {
            app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state))
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Unplugged (state 0) turns the speakerphone on in communication mode; plugged (state 1)
        // turns it off.
        plug(0)
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        plug(1)
        assertFalse(audio.isSpeakerphoneOn)
        // After disposal an unplug changes nothing, so the speakerphone stays off, and the view
        // has no children left.
        host.flutterEngine.platformViewsController.disposeView(1)
        plug(0)

        assertFalse(audio.isSpeakerphoneOn)
        assertEquals(0, (view.view as ViewGroup).childCount)
    }
}
