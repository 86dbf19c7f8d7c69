/*
 * Shows a voice-input dialog that runs an iFlytek SpeechRecognizer. The recognizer is created and
 * configured for the app's current language while the dialog is constructed. Listening starts in
 * onCreate, using a SpeechListener that is given this dialog. dismiss stops and cancels any
 * session that is still listening. resultMap and micDrawable are public, so code outside this
 * class can read or fill them.
 */
package app.vr

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import app.locale.LanguageConfig
import app.localization.LanguageStrings
import app.plugin.channel.VoiceResultCallback
import app.recognizer.SpeechListener
import app.speech.RecognizerInitListener

import cn.com.cyrotor.flutterhouse730.R

import com.iflytek.cloud.SpeechRecognizer

import java.util.LinkedHashMap

class SpeechInputDialog(activity: Activity, val callback: VoiceResultCallback) :
    Dialog(activity, R.style.CommonVoiceDialog) {

    private lateinit var textSpeech: AppCompatTextView

    /**
     * Taken from the imMic image view in onCreate; null until then.
     */
    var micDrawable: Drawable? = null

    // 初始化识别对象
    private val speechRecognizer = SpeechRecognizer.createRecognizer(context, RecognizerInitListener(3))
    /**
     * Insertion-ordered, so iterating it yields entries in the order they were put.
     */
    val resultMap: MutableMap<String, String> = LinkedHashMap()

    private val speechListener = SpeechListener(14, this)

    init {

        speechRecognizer?.apply {
            setParameter("asr_ptt", "0")
            setParameter("vad_eos", "1000")
            // Only these three language codes set the recognition language; any other value leaves
            // the recognizer's own defaults. Traditional Chinese (Taiwan) keeps language zh_cn but
            // switches rlang to zh-hk and the accent to Cantonese.
            when (LanguageConfig.currentLanguage) {
                "zh_Hans_CN" -> {
                    setParameter("rlang", "zh-cn")
                    setParameter("language", "zh_cn")
                    setParameter("accent", "mandarin")
                }

                "en_US" -> {
                    setParameter("rlang", "en-us")
                    setParameter("language", "en_us")
                    setParameter("accent", "")
                }

                "zh_Hant_TW" -> {
                    setParameter("rlang", "zh-hk")
                    setParameter("language", "zh_cn")
                    setParameter("accent", "cantonese")
                }
            }
        }

        setContentView(R.layout.plugin_channel_voice_dialog)
    }


    /**
     * The dialog closes first; the recognizer is stopped and cancelled only while a session is
     * still listening, so dismissing after recognition has ended does nothing more.
     */
    override fun dismiss() {
        super.dismiss()
        speechRecognizer.run {
            if (isListening) {
                stopListening()
                cancel()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Listening begins as soon as the dialog is created, before the prompt text view is bound.
        speechRecognizer.startListening(speechListener)

        textSpeech = findViewById(R.id.textSpeech)
        // The prompt is looked up by current language; an unknown language or a missing
        // start_speak key leaves the text null.
        textSpeech.text =
            LanguageStrings.translations[LanguageConfig.currentLanguage]?.get("start_speak")

        micDrawable = findViewById<AppCompatImageView>(R.id.imMic).drawable

    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
