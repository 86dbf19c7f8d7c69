/*
 * Runs checkWhatsAppInstalled on the IO dispatcher, then passes its Boolean and the pending
 * Flutter result to reportWhatsAppCheck on the main thread.
 */
package app.plugin.channel

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WhatsAppCheckCoroutine(private val result: MethodChannel.Result) {
    suspend fun execute() {
        val installed: Boolean =
            withContext(Dispatchers.IO) { checkWhatsAppInstalled() }
        withContext(Dispatchers.Main) {
            reportWhatsAppCheck(installed, result)
        }
    }
}
