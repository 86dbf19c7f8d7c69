package testing

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric

/** Dart's side of the tests: what comes back on a method call's Result. */
class Replies : MethodChannel.Result {
    val values = mutableListOf<Any?>()

    override fun success(result: Any?) {
        values += result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        values += "error $errorCode"
    }

    override fun notImplemented() {
        values += "notImplemented"
    }
}

/** Dart's side of the tests: every event the app sends on a channel Dart listens on. */
class Events : EventChannel.EventSink {
    val values = mutableListOf<Any?>()

    override fun success(event: Any?) {
        values += event
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        values += "error $errorCode"
    }

    override fun endOfStream() {}

    /** The events, each a ChannelEvent's JSON (title, content, content1). */
    fun channelEvents(): List<JsonObject> = values.map { JsonParser.parseString(it as String).asJsonObject }

    fun titles(): List<String> = channelEvents().map { it["title"].asString }
}

/** An activity showing Flutter, with [plugins] added to its engine as the engine adds them. */
fun flutterHost(vararg plugins: FlutterPlugin): FlutterActivity {
    val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    plugins.forEach { activity.flutterEngine.plugins.add(it) }
    return activity
}

/** Starts listening on [channel] of [host]'s engine, as Dart does, and returns what arrives. */
fun listen(host: FlutterActivity, channel: String): Events =
    Events().also { host.flutterEngine.dartExecutor.listen(channel, null, it) }

/** Sends a method call to [channel] of [host]'s engine, as Dart does, and returns the replies. */
fun invoke(host: FlutterActivity, channel: String, method: String, arguments: Any? = null): Replies =
    Replies().also { host.flutterEngine.dartExecutor.invokeMethod(channel, method, arguments, it) }
