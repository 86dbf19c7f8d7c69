/*
 * Starts VRTakeLookActivity from an intent built with the estate, sender and agent JSON helpers,
 * under the DebuggingWebView shadow, and checks that it loads the VR room only when audio
 * recording is allowed and both the VR url and the agent are present. The loaded url's query, the
 * chat, share and invite callbacks, back handling through the bridge and link routing are checked
 * with helpers from app.vr.
 */
package cn.com.cyrotor.flutterhouse730.ui

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.webkit.WebSettings
import app.bridge.JsBridge
import app.vr.callChatShareInvite
import app.vr.DebuggingWebView
import app.vr.checkLinks
import app.vr.denyRequest
import app.vr.estateJson
import app.vr.query
import app.vr.userJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DebuggingWebView::class])
class VRTakeLookActivityTest {

    private fun start(granted: Boolean = true, vrUrl: String = "https://vr.example.com/room", agent: String = "a1"): VRTakeLookActivity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The RECORD_AUDIO grant is set before setup(), so the activity sees it when it starts.
        if (granted) app.grantPermissions(Manifest.permission.RECORD_AUDIO) else app.denyPermissions(Manifest.permission.RECORD_AUDIO)
        val intent = Intent(RuntimeEnvironment.getApplication(), VRTakeLookActivity::class.java)
            .putExtra("imNewEstateInfoJson", estateJson(vrUrl))
            .putExtra("imSenderUserInfoJson", userJson("s1"))
            .putExtra("imAgentUserInfoJson", userJson(agent))
        return Robolectric.buildActivity(VRTakeLookActivity::class.java, intent).setup().get()
    }

    @Test
    fun grantedLoadsVrUrlAndBridgeBackWalksHistoryThenFinishes() {
        val activity = start()
        val webView = activity.webView
        // Sender s1, estate h1 and agent a1 appear in the query as userId, hid and imRecId.
        assertEquals(mapOf("userId" to "s1", "hid" to "h1", "imRecId" to "a1"), query(shadowOf(webView).lastLoadedUrl))
        assertEquals(listOf(false, WebSettings.MIXED_CONTENT_NEVER_ALLOW), listOf(DebuggingWebView.debugging, webView.settings.mixedContentMode))

        val bridge = shadowOf(webView).getJavascriptInterface("house730") as JsBridge
        assertEquals(listOf("onTakeChat", "onShareText", "onInviteVR"), callChatShareInvite(webView))
        // This system back does not finish the activity; the isFinishing check below would fail
        // otherwise.
        activity.onBackPressed()
        listOf("https://vr.example.com/room", "https://vr.example.com/next").forEach(shadowOf(webView)::pushEntryToHistory)
        bridge.backPress()
        // backPress acts through the main looper, so each call is followed by idle() before
        // checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        bridge.backPress()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun deniedOrMissingUrlOrAgentFinishes() {
        val denied = start(granted = false)
        assertFalse(denied.isFinishing)
        // With the grant denied the activity waits for the permission answer; denying it finishes
        // without loading.
        denyRequest(denied)
        assertTrue(denied.isFinishing)
        assertNull(shadowOf(denied.webView).lastLoadedUrl)

        // An empty VR url or an empty agent id finishes at once, before any load.
        for (activity in listOf(start(vrUrl = ""), start(agent = ""))) {
            assertTrue(activity.isFinishing)
            assertNull(shadowOf(activity.webView).lastLoadedUrl)
        }
    }

    @Test
    fun linksGoToSystemChatAppOrView() {
        val activity = start()
        checkLinks(activity.webView, activity)
    }
}
