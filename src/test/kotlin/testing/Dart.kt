package testing

import android.content.Intent
import androidx.core.content.FileProvider
import cn.com.cyrotor.flutterhouse730.MainActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers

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

/** Starts the app as the launcher does: MainActivity, whose engine has the app's plugins attached. */
fun startApp(): MainActivity {
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
}

/** Starts listening on [channel] of [host]'s engine, as Dart does, and returns what arrives. */
fun listen(host: FlutterActivity, channel: String): Events =
    Events().also { host.flutterEngine.dartExecutor.listen(channel, null, it) }

/** Sends a method call to [channel] of [host]'s engine, as Dart does, and returns the replies. */
fun invoke(host: FlutterActivity, channel: String, method: String, arguments: Any? = null): Replies =
    Replies().also { host.flutterEngine.dartExecutor.invokeMethod(channel, method, arguments, it) }

/**
 * FileProvider keeps each authority's roots in a static cache, which outlives the test that filled
 * it, while every test has its own data folder: forget them before a test uses the provider.
 */
fun forgetFileProviderRoots() =
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
