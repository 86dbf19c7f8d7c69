/*
 * Runs SendWhatsAppCoroutine under the IO dispatcher; that coroutine then switches to Main for the
 * send itself.
 */
package app.plugin.channel

import io.flutter.plugin.common.MethodCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendWhatsAppLauncher(private val call: MethodCall) {
    suspend fun execute() {
        withContext(Dispatchers.IO) {
            SendWhatsAppCoroutine(call).execute()
        }
    }
}
