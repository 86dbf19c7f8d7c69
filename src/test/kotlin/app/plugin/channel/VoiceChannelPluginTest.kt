/*
 * Robolectric tests of the house730/voice channel. startListen shows a SpeechInputDialog and
 * starts the SpeechRecognizer, whose test double the tests feed with giveResult, giveVolume and
 * giveError. Results come back as events on house730/voiceBack, which listen() collects.
 */
package app.plugin.channel

import android.content.ContextWrapper
import android.widget.TextView
import app.locale.LanguageConfig
import app.vr.SpeechInputDialog
import cn.com.cyrotor.flutterhouse730.R
import com.iflytek.cloud.SpeechRecognizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.Events
import testing.invoke
import testing.listen
import testing.startApp

@RunWith(RobolectricTestRunner::class)
class VoiceChannelPluginTest {
    private val activity = startApp()
    private lateinit var events: Events

    private fun listen() {
        events = listen(activity, "house730/voiceBack")
    }

    private fun startListen(): SpeechRecognizer {
        invoke(activity, "house730/voice", "startListen")
        // getRecognizer returns the recognizer the call just started, so the test can drive it.
        return SpeechRecognizer.getRecognizer()
    }

    @Test
    fun startListenShowsDialogInCurrentLanguage() {
        // For each language, the list holds the dialog text, then the rlang, language and accent
        // parameters the recognizer gets; en_US gets an empty accent.
        val expected = mapOf(
            "zh_Hans_CN" to listOf("请开始说话", "zh-cn", "zh_cn", "mandarin"),
            "en_US" to listOf("Please start speaking", "en-us", "en_us", ""),
            "zh_Hant_TW" to listOf("請開始說話", "zh-hk", "zh_cn", "cantonese"),
        )
        for ((language, values) in expected) {
            LanguageConfig.currentLanguage = language
            val recognizer = startListen()
            val dialog = ShadowDialog.getLatestDialog()

            assertTrue(dialog.isShowing)
            // The dialog's context is a ContextWrapper around the activity.
            assertSame(activity, (dialog.context as ContextWrapper).baseContext)
            assertEquals(values[0], dialog.findViewById<TextView>(R.id.textSpeech)!!.text.toString())
            assertEquals(values.drop(1), listOf("rlang", "language", "accent").map { recognizer.getParameter(it) })
            assertTrue(recognizer.isListening)
            dialog.dismiss()
        }
    }

    @Test
    fun partialResultsEndAsOneVoiceResult() {
        // This result arrives before listen() registers, so it reaches nobody and events stays
        // empty.
        startListen().giveResult("unheard", true)
        listen()
        assertEquals(emptyList<Any?>(), events.values)

        val recognizer = startListen()
        recognizer.giveVolume(15)
        // Volume 15 gives level 15 * 10000 / 30 = 5000.
        assertEquals(5000, (ShadowDialog.getLatestDialog() as SpeechInputDialog).micDrawable!!.level)
        recognizer.giveResult("Two rooms ", false)
        recognizer.giveResult("in Sha Tin", true)

        // The two partial results join in order into one voiceResult event, with content1 empty,
        // and the dialog closes.
        assertEquals(listOf("""{"title":"voiceResult","content":"Two rooms in Sha Tin","content1":""}"""), events.values)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        startListen()
        // A new dialog starts with its mic level at 0.
        assertEquals(0, (ShadowDialog.getLatestDialog() as SpeechInputDialog).micDrawable!!.level)
    }

    @Test
    fun dismissWhileListeningStopsAndCancelsRecognizer() {
        listen()
        val recognizer = startListen()

        ShadowDialog.getLatestDialog().dismiss()
        // After dismissal, a final result sends no event and the recognizer has stopped listening.
        recognizer.giveResult("too late", true)

        assertFalse(recognizer.isListening)
        assertEquals(emptyList<Any?>(), events.values)
    }

    @Test
    fun errorClosesDialogWithoutResult() {
        listen()
        val recognizer = startListen()
        recognizer.giveResult("half", false)

        // An error after a partial result drops that partial text and closes the dialog.
        recognizer.giveError(10118)

        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(emptyList<Any?>(), events.values)
    }
}
