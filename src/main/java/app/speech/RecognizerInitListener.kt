package app.speech

import app.util.AppLogger
import com.iflytek.cloud.InitListener

/**
 * Logs the speech recognizer's set-up result code (0 on success).
 */
class RecognizerInitListener(private val kind: Int) : InitListener {
    override fun onInit(code: Int) {
        AppLogger.log("recognizer init ($kind): $code")
    }
}
