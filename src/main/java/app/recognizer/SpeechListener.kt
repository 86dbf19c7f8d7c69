package app.recognizer

import app.util.AppLogger
import app.vr.SpeechInputDialog
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError

/**
 * The voice dialog's recognizer listener: keeps the partial results in the dialog's resultMap and,
 * on the last one, hands the joined text to the dialog's callback and closes the dialog. The
 * volume (0 to 100) sets the mic drawable's level; an error closes the dialog without a result.
 */
class SpeechListener(private val kind: Int, private val dialog: SpeechInputDialog) : RecognizerListener {

    override fun onVolumeChanged(volume: Int) {
        dialog.micDrawable?.level = volume * 100
    }

    override fun onResult(result: RecognizerResult, isLast: Boolean) {
        dialog.resultMap[dialog.resultMap.size.toString()] = result.resultString
        if (isLast) {
            dialog.callback(dialog.resultMap.values.joinToString(""))
            dialog.dismiss()
        }
    }

    override fun onError(error: SpeechError) {
        AppLogger.log("speech error ($kind): ${error.errorCode}")
        dialog.dismiss()
    }
}
