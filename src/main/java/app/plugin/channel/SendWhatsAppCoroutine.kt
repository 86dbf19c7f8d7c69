/*
 * Reads the phone number, message and add-code flag from the call, and calls sendWhatsAppMessage
 * on the main thread only when both phone number and message are non-null.
 */
package app.plugin.channel

import io.flutter.plugin.common.MethodCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendWhatsAppCoroutine(private val call: MethodCall) {
    suspend fun execute() {
        val phoneNumber = call.argument<String>("phoneNumber")
        val msg = call.argument<String>("msg")
        val isAddCode = call.argument<Boolean>("isAddCode")
        if (phoneNumber != null && msg != null) {
            withContext(Dispatchers.Main) {
                sendWhatsAppMessage(phoneNumber, msg, isAddCode)
            }
        }
    }
}
