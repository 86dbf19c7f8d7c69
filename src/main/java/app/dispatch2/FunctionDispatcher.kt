/*
 * Bundles many unrelated two-argument callbacks into one Function2 class, with the kind given at
 * construction choosing the branch. Each branch casts its arguments to the types it expects, so a
 * wrong argument type fails with ClassCastException. Kinds 1 to 8 test a string against a list of
 * strings: numeric less-than or greater-than, and membership tests paired with their negations.
 * Kinds 9, 10, 13 and 14 take an accumulated value and a CoroutineContext.Element, the argument
 * order CoroutineContext.fold uses. Any kind outside 0 to 17 returns the first argument cast to
 * VrChatState.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.dispatch2

import com.google.android.gms.internal.measurement.I1_2
import com.growingio.android.sdk.Configurable
import com.growingio.android.sdk.LibraryGioModule
import com.growingio.flutter.plugin.FlutterGrowingAutotrackerPlugin
import a0.UpdateMessage
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.CombinedContext
import n7.CallbackAdapter
import n7.ScopeElement
import s7.VrChatState

/**
 * kind is fixed at construction and read on every call; kinds 12 and 15 and the fallback ignore
 * p2.
 */
class FunctionDispatcher(val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val v0 = p1 as LibraryGioModule
                val v1 = p2 as Configurable
                // Kind 0 returns whatever the plugin's static helper returns for the two cast
                // arguments.
                val v2 = FlutterGrowingAutotrackerPlugin.b(v0, v1)
                return v2
            }
            1 -> {
                val v0 = p1 as List<String>
                val v1 = p2 as String
                // If p2 does not parse as a number, kind 1 returns false; list entries that do not
                // parse are skipped. Example: p2 "5" with ["x", "7"] gives true, and with ["3"]
                // gives false.
                val v2 = v1.toDoubleOrNull()
                if (v2 != null) {
                    if (v0.isNotEmpty()) { // guard non-empty
                        for (v3 in v0) {
                            val v4 = v3.toDoubleOrNull()
                            if (v4 != null && v2 < v4) return true // short-circuit iteration
                        }
                    }
                }
                return false
            }
            2 -> {
                // Kind 2 matches any entry ignoring case, so an empty list gives false.
                val v0 = p1 as List<String>
                val v1 = p2 as String
                for (v2 in v0) {
                    if (v1.equals(v2, ignoreCase = true)) return true // early exit
                }
                return false
            }
            3 -> {
                // Kind 3 returns the opposite of kind 2 for the same inputs, so an empty list
                // gives true.
                val v0 = p1 as List<String>
                val v1 = p2 as String
                for (v2 in v0) {
                    if (v1.equals(v2, ignoreCase = true)) return false // early exit: NOT a member
                }
                return true // loop exhausted: NOT in the list
            }
            4 -> {
                // Kinds 4 and 5 apply the same pairwise test, and kind 5 returns the opposite of
                // kind 4 for the same inputs.
                val v0 = p1 as List<String>
                val v1 = p2 as String
                for (v2 in v0) {
                    if (I1_2.x(v1, v2)) return true // early exit
                }
                return false
            }
            5 -> {
                val v0 = p1 as List<String>
                val v1 = p2 as String
                for (v2 in v0) {
                    if (I1_2.x(v1, v2)) return false // early exit: NOT in any
                }
                return true // loop exhausted: NOT contained
            }
            6 -> {
                // Case-sensitive equality; kind 7 returns the opposite of this for the same
                // inputs.
                val v0 = p1 as List<String>
                val v1 = p2 as String
                for (v2 in v0) {
                    if (v1 == v2) return true // early exit
                }
                return false
            }
            7 -> {
                val v0 = p1 as List<String>
                val v1 = p2 as String
                for (v2 in v0) {
                    if (v1 == v2) return false // early exit: NOT in any
                }
                return true // loop exhausted: NOT equal to any
            }
            8 -> {
                val v0 = p1 as List<String>
                val v1 = p2 as String
                // Kind 8 mirrors kind 1 with greater-than: "5" against ["7", "2"] is true because
                // 5 > 2.
                val v2 = v1.toDoubleOrNull()
                if (v2 != null) {
                    if (v0.isNotEmpty()) { // guard non-empty
                        for (v3 in v0) {
                            val v4 = v3.toDoubleOrNull()
                            if (v4 != null && v2 > v4) return true // short-circuit iteration
                        }
                    }
                }
                return false
            }
            9 -> {
                val v0 = p1 as String
                val v1 = p2 as CoroutineContext.Element
                // Folding from an empty string builds a comma-separated list: "" with A gives "A",
                // then "A" with B gives "A, B".
                val v2 = if (v0.isEmpty()) v1.toString() else "$v0, $v1"
                return v2
            }
            10 -> {
                // Adds the element to the context, keeping the continuation interceptor last.
                val v0 = p1 as CoroutineContext
                val v1 = p2 as CoroutineContext.Element
                // Removing the element's key first replaces an existing element with that key
                // instead of keeping both.
                val v2 = v0.minusKey(v1.key)
                var v3: CoroutineContext = v1
                // If nothing else is left, the result is the element alone.
                if (v2 !== EmptyCoroutineContext) {
                    val v4 = v2[ContinuationInterceptor]
                    if (v4 == null) {
                        v3 = CombinedContext(v2, v1)
                    } else {
                        val v5 = v2.minusKey(ContinuationInterceptor)
                        v3 = if (v5 === EmptyCoroutineContext) CombinedContext(v1, v4) else CombinedContext(CombinedContext(v5, v1), v4)
                    }
                }
                return v3
            }
            11 -> {
                val v0 = p1 as UpdateMessage
                var v1 = p2 as Throwable?
                if (v1 == null) v1 = CancellationException("DataStore scope was cancelled before updateData could complete")
                val v2 = v0.channel
                val v3 = CallbackAdapter(v1, false)
                v2.send(v3)
                return Unit
            }
            12 -> {
                val v0 = p1 as Boolean
                return v0
            }
            13 -> {
                val v0 = p1 as CoroutineContext
                val v1 = p2 as CoroutineContext.Element
                // Kinds 13 and 14 are identical: plus merges the element in and replaces any
                // element with the same key.
                val v2 = v0 + v1
                return v2
            }
            14 -> {
                val v0 = p1 as CoroutineContext
                val v1 = p2 as CoroutineContext.Element
                val v2 = v0 + v1
                return v2
            }
            15 -> {
                val v0 = p1 as Int
                return v0 + 1
            }
            16 -> {
                val v0 = p1
                val v1 = p2
                val v2 = if (v1 is ScopeElement) { // type test
                    // A non-Int accumulator counts as 1. With a ScopeElement, accumulator 2 gives
                    // 3, null gives 2, and 0 returns the element itself; any other element passes
                    // the accumulator through unchanged.
                    val v3 = v0 as? Int ?: 1
                    if (v3 == 0) v1 else v3 + 1
                } else {
                    v0
                }
                return v2
            }
            17 -> {
                // The first non-null accumulator is kept; until then, p2 is taken if it is a
                // ScopeElement, otherwise null.
                val v0 = p1 as ScopeElement?
                val v1 = if (v0 != null) {
                    v0
                } else {
                    p2 as? ScopeElement
                }
                return v1
            }
            else -> {
                // Any p1 that is not a VrChatState, null included, throws ClassCastException here.
                val v0 = p1 as VrChatState
                return v0
            }
        }
    }
}
