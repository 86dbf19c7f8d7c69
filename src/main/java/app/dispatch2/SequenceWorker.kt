/*
 * Groups two-argument callbacks in one class, with the target value holding the state each kind
 * needs: a JSON provider, delimiter characters, a delimiter list, a load task or a tracker
 * configuration. Kind 1 writes a log record to a stream as a JSON map. Kinds 2 and 3 find the next
 * delimiter in text as an index and length pair. Kind 0 passes its arguments to a plugin helper,
 * and every other kind counts context elements, throwing IllegalStateException when the emitting
 * job does not descend from the task context's job.
 */
@file:Suppress("UNCHECKED_CAST")

package app.dispatch2

import N5.GsonProvider
import U5.MapTypeToken
import Y5.LogRecord
import r7.VrLoadTask
import com.growingio.android.sdk.Configurable
import com.growingio.android.sdk.LibraryGioModule
import com.growingio.android.sdk.autotrack.CdpAutotrackConfiguration
import com.growingio.flutter.plugin.FlutterGrowingAutotrackerPlugin
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import kotlin.coroutines.CoroutineContext
import n7.ChildJob
import n7.ChildRegistry
import n7.JobElement
import n7.JobKey
import s7.ChildCoroutine

/** Two-argument callbacks, selected by [kind]. */
class SequenceWorker(val kind: Int, val target: Any?) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Kind 0 skips this whole block and reaches the configuration call at the end.
        if (kind != 0) {
            when (kind) {
                1 -> {
                    val v0 = p1 as LogRecord
                    val v1 = p2 as OutputStream
                    val v2 = (target as GsonProvider).gsonHolder()
                    // A LinkedHashMap keeps insertion order, so fields are serialised in the order
                    // they are put here.
                    val v3 = LinkedHashMap<String, Any?>()
                    v3.put("body", v0.body)
                    v3.put("level", v0.severity.value)
                    v3.put("timeUnixNano", v0.timeUnixNano)
                    v3.put("observedTimeUnixNano", v0.observedTimeUnixNano)
                    v3.put("featureFlagKeys", v0.featureFlagKeys)
                    val v4 = v0.attributes
                    // Empty attributes are left out, and each nullable field below is written only
                    // when non-null.
                    if (!v4.isEmpty()) v3.put("attributes", v4)
                    val v5 = v0.traceId
                    if (v5 != null) v3.put("traceId", v5)
                    val v6 = v0.spanId
                    if (v6 != null) v3.put("spanId", v6)
                    val v7 = v0.traceFlags
                    if (v7 != null) v3.put("traceFlags", v7.toInt())
                    val v8 = v0.distinctId
                    if (v8 != null) v3.put("distinctId", v8)
                    val v9 = v0.sessionId
                    if (v9 != null) v3.put("sessionId", v9)
                    val v10 = v0.screenName
                    if (v10 != null) v3.put("screenName", v10)
                    val v11 = v0.appState
                    if (v11 != null) v3.put("appState", v11)
                    val v12 = OutputStreamWriter(v1, Charsets.UTF_8)
                    val v13 = BufferedWriter(v12, 8192)
                    val v14 = MapTypeToken().type
                    val v15 = v2.gson
                    v15.toJson(v3, v14, v13)
                    // Flushing pushes the buffered text to the stream without closing it, so the
                    // OutputStream stays open for the caller.
                    v13.flush()
                    return Unit
                }
                2 -> {
                    val v0 = p1 as CharSequence
                    val v1 = p2 as Int
                    val v2 = target as CharArray
                    // Example: text "a,b;c" with chars [',', ';'] and start 2 finds ';' at 3 and
                    // gives (3, 1); no match gives null.
                    val v3 = v0.indexOfAny(v2, v1, false)
                    val v4 = if (v3 < 0) null else Pair(v3, 1)
                    return v4
                }
                3 -> {
                    // Finds the first delimiter at or after the start index; yields its index and length.
                    val v0 = p1 as CharSequence
                    val v1 = p2 as Int
                    val v2 = target as List<String>
                    val v3 = v2.size
                    var v5: Pair<Int, String>? = null
                    // A single delimiter is searched with indexOf directly: "a--b" with ["--"]
                    // from 0 gives (1, 2).
                    if (v3 == 1) {
                        val v3_2 = v2.single()
                        val v3_3 = v0.indexOf(v3_2, v1, false)
                        if (v3_3 >= 0) {
                            v5 = Pair(v3_3, v3_2)
                        }
                    } else {
                        // The range includes the text length, so an empty delimiter can still
                        // match at the end; a start past the length makes the range empty, and the
                        // result is null.
                        val v3_3: IntProgression = IntRange(maxOf(v1, 0), v0.length)
                        val v3_5 = v3_3.last
                        val v3_6 = v3_3.step
                        var v3_7 = v3_3.first
                        if (v3_6 > 0 && v3_7 <= v3_5 || v3_6 < 0 && v3_5 <= v3_7) {
                            while (true) {
                                // At each position, list order decides between delimiters: with
                                // ["a", "ab"] the text "ab" matches "a" first and yields length 1.
                                val v3_9 = v2.firstOrNull { it.regionMatches(0, v0, v3_7, it.length, false) }
                                if (v3_9 != null) {
                                    v5 = Pair(v3_7, v3_9)
                                    break
                                }
                                if (v3_7 == v3_5) break
                                v3_7 += v3_6
                            }
                        }
                    }
                    return if (v5 != null) Pair(v5.first, v5.second.length) else null
                }
            }
            // Counts matching context elements; a job must descend from the collecting job.
            val v0_3 = p1 as Int
            val v1_2 = p2 as CoroutineContext.Element
            val v2_2 = v1_2.key
            val v3_12 = (target as VrLoadTask).context
            val v4_2 = v3_12[v2_2]
            // For the job key, the emitting job is walked up through parent handles until it
            // reaches the context's job or stops being a ChildCoroutine.
            if (v2_2 === JobKey.INSTANCE) {
                val v6 = v4_2 as JobElement?
                var v7 = v1_2 as JobElement?
                while (true) {
                    if (v7 == null) break
                    if (v7 === v6 || v7 !is ChildCoroutine) break
                    val v2_3 = ChildRegistry.parentHandle.get(v7) as ChildJob?
                    if (v2_3 != null) {
                        v7 = v2_3.parent
                        continue
                    }
                    // A coroutine with no parent handle ends the walk with null, which matches
                    // only when the context has no job.
                    v7 = null
                }
                val v0_4 = if (v7 === v6) {
                    // With no job on either side, the count is unchanged; a matching job adds one.
                    if (v6 == null) v0_3 else v0_3 + 1
                } else {
                    val v0_5 = "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $v7, expected child of $v6.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                    throw IllegalStateException(v0_5.toString())
                }
                return v0_4
            } else {
                val v0_6: Int
                // A different instance under the same key, or a key absent from the task's
                // context, returns Int.MIN_VALUE instead of incrementing.
                if (v1_2 !== v4_2) {
                    v0_6 = Int.MIN_VALUE
                    return v0_6
                }
                v0_6 = v0_3 + 1
                return v0_6
            }
        }
        val v0_7 = p1 as LibraryGioModule
        val v1_4 = p2 as Configurable
        // Kind 0 returns whatever the plugin's static helper gives for the target configuration
        // and both cast arguments.
        val v2_4 = FlutterGrowingAutotrackerPlugin.h(target as CdpAutotrackConfiguration, v0_7, v1_4)
        return v2_4
    }
}
