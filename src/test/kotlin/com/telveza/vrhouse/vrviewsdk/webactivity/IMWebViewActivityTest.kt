/*
 * Tests IMWebViewActivity started with call and user extras. Its WebView is placed first in the
 * web container, with JavaScript on and a JsBridgeInterface bound as JavaScriptApi, and it loads
 * the url extra. Of the events raised on the shared MeetingManager, only end finishes the
 * activity. Volume keys step the voice-call stream by one and are consumed, while other keys are
 * passed on unchanged.
 */
package com.telveza.vrhouse.vrviewsdk.webactivity

import android.content.Intent
import android.media.AudioManager
import android.view.KeyEvent
import android.widget.RelativeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.vrview.meeting.core.MeetingManager
import sdk.vrview.meeting.core.SdkIdRes
import sdk.vrview.meeting.core.jsbridge.JsBridgeInterface

@RunWith(RobolectricTestRunner::class)
class IMWebViewActivityTest {

    /**
     * A null url leaves the extra out, so a test can cover a start without one.
     */
    private fun start(url: String?): IMWebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), IMWebViewActivity::class.java)
            .putExtra("callUserId", "c1").putExtra("userId", "u1")
        if (url != null) intent.putExtra("url", url)
        return Robolectric.buildActivity(IMWebViewActivity::class.java, intent).setup().get()
    }

    @Test
    fun addsWebViewWithBridgeAndLoadsUrlOrEmpty() {
        val activity = start("https://example.com/meeting")
        val webView = activity.mWebView
        assertSame(webView, activity.findViewById<RelativeLayout>(SdkIdRes.webContainer)!!.getChildAt(0))
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(shadowOf(webView).getJavascriptInterface("JavaScriptApi") is JsBridgeInterface)
        assertEquals("https://example.com/meeting", shadowOf(webView).lastLoadedUrl)

        // Without a url extra the activity still loads, and the url it loads is empty.
        assertEquals("", shadowOf(start(null).mWebView).lastLoadedUrl)
    }

    @Test
    fun onlyMeetingEndFinishes() {
        val activity = start("https://example.com/meeting")
        // MeetingManager.instance is shared, so events raised here reach the activity started
        // above.
        val meeting = MeetingManager.instance
        meeting.raise("start", "")
        meeting.raise("join", "m1")
        meeting.raise("pause", "")
        meeting.raise("resume", "")
        meeting.raise("error", "UNKNOWN")
        meeting.raise("leave", "")
        // None of the six earlier events (start, join, pause, resume, error, leave) ends the
        // activity.
        assertFalse(activity.isFinishing)

        meeting.raise("end", "")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun volumeKeysSetVoiceCallVolumeOtherKeysPass() {
        val activity = start("https://example.com/meeting")
        val audio = activity.getSystemService(AudioManager::class.java)!!
        // Starting at 3 makes each step visible: up gives 4, then two downs give 2.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0)
        fun press(code: Int) = activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

        assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN))
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN))
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        // Another key is not consumed, so onKeyDown returns false and the volume stays at 2.
        assertFalse(press(KeyEvent.KEYCODE_A))
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
    }
}
