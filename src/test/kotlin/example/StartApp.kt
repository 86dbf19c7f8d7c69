// The README's start command (not in the default test run): starts the app as a phone's launcher
// does, then plays Flutter's part with the steps of a JSON file and prints what comes back.
package example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.executor.TaskExecutor
import cn.com.cyrotor.flutterhouse730.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Prints each reply or event under [label]. */
class Printer(private val label: String) : MethodChannel.Result, EventChannel.EventSink {
    /**
     * One method serves both MethodChannel.Result and EventChannel.EventSink, whose success
     * signatures match, so replies and events print alike under the label.
     */
    override fun success(result: Any?) = println("$label: $result")

    /**
     * The error details are not printed.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        println("$label: error $errorCode $errorMessage")

    override fun notImplemented() = println("$label: not implemented")

    override fun endOfStream() = println("$label: end")
}

@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The decor view of the screen shown last: js and report search it for a WebView. Later view
     * steps and app-started activities replace it.
     */
    private lateinit var top: View

    @Test
    fun start() {
        println("app: ${app.javaClass.name}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        println("started: ${main.javaClass.name}")
        top = main.window.decorView
        val engine = main.flutterEngine
        // The path comes from the steps system property, which must be set. The file must hold a
        // JSON array of objects.
        val steps = JsonParser.parseString(File(System.getProperty("steps")).readText()).asJsonArray
        for ((i, element) in steps.withIndex()) {
            val step = element.asJsonObject
            println("> $step")
            // The first key found, in the order call, listen, view, js, picks the step's kind. A
            // step with none of them still settles and reports, for example
            // {"call":"c","method":"m","args":{"k":1}}.
            when {
                step.has("call") -> {
                    val channel = step["call"].asString
                    // A false result means nothing on that channel took the call.
                    if (!engine.dartExecutor.invokeMethod(channel, step["method"].asString, plain(step["args"]), Printer("reply"))) {
                        println("no handler on $channel")
                    }
                }
                step.has("listen") -> {
                    val channel = step["listen"].asString
                    if (!engine.dartExecutor.listen(channel, null, Printer("event $channel"))) {
                        println("no handler on $channel")
                    }
                }
                // The view gets the step's index as its id and becomes the top, so later js steps
                // search it.
                step.has("view") -> top = engine.platformViewsController
                    .createView(i, step["view"].asString, plain(step["params"])).view
                // A step without arg gives null.
                step.has("js") -> js(step["js"].asString, step["arg"]?.asString)
            }
            settle()
            report()
        }
    }

    /** Runs the main looper and the permission checks' thread until both are done. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        val done = CountDownLatch(1)
        // The latch blocks until this marker task has run on the executor. The second idle then
        // runs what that work posted back to the main thread.
        TaskExecutor.executor.execute { done.countDown() }
        done.await()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Prints the activities the app started, opens the app's own, and the url the top WebView loaded. */
    private fun report() {
        while (true) {
            // Each call takes the next started intent off the queue, so the loop ends once all are
            // printed.
            val intent = shadowOf(app).nextStartedActivity ?: break
            // Extras are printed sorted by key, with arrays shown by their contents.
            val extras = intent.extras?.let { b -> b.keySet().sorted().associateWith { show(b.get(it)) } }
            println("started: ${intent.component?.className ?: intent.action} ${extras ?: "{}"}")
            // Only screens in the app's own package are built. Others, such as settings actions,
            // are only printed. A built screen becomes the top, and the loop goes on to report
            // what it starts in turn.
            if (intent.component?.packageName == app.packageName) {
                @Suppress("UNCHECKED_CAST")
                val screen = Class.forName(intent.component!!.className) as Class<Activity>
                top = Robolectric.buildActivity(screen, intent).setup().get().window.decorView
                settle()
            }
        }
        webView(top)?.let { shadowOf(it).lastLoadedUrl }?.let { println("loaded: $it") }
    }

    /** Calls the @JavascriptInterface [method] of the top WebView's `house730` bridge. */
    private fun js(method: String, arg: String?) {
        val bridge = webView(top)?.let { shadowOf(it).getJavascriptInterface("house730") }
            ?: return println("no bridge on top")
        // Takes the first public method with that name, without regard to its parameters.
        val target = bridge.javaClass.methods.firstOrNull { it.name == method }
            ?: return println("no $method on the bridge")
        // A method with parameters gets the single argument, null when the step had none.
        if (target.parameterCount == 0) target.invoke(bridge) else target.invoke(bridge, arg)
    }

    /**
     * Searches depth-first and returns the first WebView in child order.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Gson turns JSON objects into maps and numbers into Double, so {"k":1} arrives as a map
     * holding 1.0. A missing value stays null.
     */
    private fun plain(json: JsonElement?): Any? = json?.let { Gson().fromJson(it, Any::class.java) }

    /**
     * An array's own toString shows only its identity, so its contents are printed instead.
     */
    private fun show(value: Any?): Any? = if (value is Array<*>) value.contentToString() else value
}
