package app.recognizer

import android.os.Bundle
import app.util.AppLogger
import app.vr.SpeechInputDialog
import com.google.gson.JsonParser
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError

/**
 * The voice dialog's recognizer listener: keeps each dictation result's words in the dialog's
 * resultMap under its sentence number "sn" and, on the last one, hands the joined words to the
 * dialog's callback and closes the dialog. The volume (0 to 30) sets the mic drawable's level; an
 * error closes the dialog without a result.
 */
class SpeechListener(private val kind: Int, private val dialog: SpeechInputDialog) : RecognizerListener {

    override fun onVolumeChanged(volume: Int, data: ByteArray?) {
        dialog.micDrawable?.level = volume * 10000 / 30
    }

    override fun onBeginOfSpeech() {}

    override fun onEndOfSpeech() {}

    override fun onResult(result: RecognizerResult, isLast: Boolean) {
        val json = JsonParser.parseString(result.resultString).asJsonObject
        dialog.resultMap[json["sn"].asString] = json["ws"].asJsonArray.joinToString("") {
            it.asJsonObject["cw"].asJsonArray[0].asJsonObject["w"].asString
        }
        if (isLast) {
            dialog.callback(dialog.resultMap.values.joinToString(""))
            dialog.dismiss()
        }
    }

    override fun onError(error: SpeechError) {
        AppLogger.log("speech error ($kind): ${error.errorCode}")
        dialog.dismiss()
    }

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}
}
