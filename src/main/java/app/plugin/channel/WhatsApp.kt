/*
 * Holds the WhatsApp helpers the language channel uses, each passing the root activity to
 * CustomerChatUtils. reportWhatsAppCheck only sends the installed flag back to Flutter as the
 * call's success reply.
 */
package app.plugin.channel

import app.util.CustomerChatUtils
import io.flutter.plugin.common.MethodChannel

/** Opens the chat with [phoneNumber] holding [msg], from the root activity. */
fun sendWhatsAppMessage(phoneNumber: String, msg: String, isAddCode: Boolean?) {
    CustomerChatUtils.openWhatsAppChat(LanguageChannelPlugin.getRootActivity(), phoneNumber, msg, isAddCode)
}

fun checkWhatsAppInstalled(): Boolean =
    CustomerChatUtils.isWhatsAppInstalled(LanguageChannelPlugin.getRootActivity())

fun reportWhatsAppCheck(installed: Boolean, result: MethodChannel.Result) {
    result.success(installed)
}
