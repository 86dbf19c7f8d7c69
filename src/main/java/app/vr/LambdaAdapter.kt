/*
 * Wraps five behaviors behind one single-argument function, chosen by kind, with target cast to
 * whatever that branch needs; an unmatched kind and target pairing throws ClassCastException.
 */
package app.vr

import app.collection.CollectionRef
import app.provider.ValueProvider
import app.scope.ChannelError
import app.scope.ChannelHandle
import app.scope.ChannelScope

class LambdaAdapter(private val kind: Int, private val target: Any) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            0 -> {
                (target as VrLoadTask).invoke(-1)
                Unit
            }

            // Uses an identity check, so only the target instance itself prints as the
            // placeholder.
            1 -> if (p1 === target as CollectionRef) "(this Collection)" else p1.toString()
            2 -> {
                val key = p1 as String
                (target as Map<String, *>).keys.firstOrNull { it.lowercase() == key }
            }

            3 -> {
                val cause = p1 as Throwable?
                val scope = target as ChannelScope
                cause?.let { scope.messages.offer(ChannelError(it)) }
                // Closes the handle only if its lazy value already exists, so cleanup never
                // creates one.
                if (scope.handle.isInitialized())
                    (scope.handle.value as ChannelHandle).close()
                Unit
            }

            else -> (target as ValueProvider).invoke()
        }
}
