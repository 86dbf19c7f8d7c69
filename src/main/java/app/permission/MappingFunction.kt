/*
 * Turns one input into a value chosen by kind. Some kinds return fixed values such as Unit, "?",
 * false, a fixed word or a fixed number. Others cast the input to SortOrder, a Map, Int, UUID,
 * ClientSettings or PostHogEvent and read one property or build an ordering phrase. Each casting
 * kind needs the caller to pass the matching type: a wrong type, or null where a non-null cast is
 * used, throws. Several kinds give the same result; for example 11 and 19 both return
 * primaryValue.
 */
package app.permission

import com.posthog.PostHogEvent
import settings.ClientSettings
import sort.SortOrder
import java.util.UUID

/**
 * A group of small selector functions; [kind] picks the one this instance runs.
 */
class MappingFunction(val kind: Int) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        return when (kind) {
            0 -> Unit
            1 -> "?"
            2 -> Unit
            3 -> {
                val sortOrder = o as SortOrder
                // Example: column "name" with isAscending false gives "name desc".
                val direction = if (sortOrder.isAscending) "asc" else "desc"
                "${sortOrder.column} $direction"
            }
            4 -> {
                // The map must hold a String under "column" and a Boolean under "isAsc". A missing
                // key yields null, and the non-null cast then throws.
                val map = o as Map<*, *>
                val column = map["column"] as String
                val isAsc = map["isAsc"] as Boolean
                "$column " + (if (isAsc) "ASC" else "DESC")
            }
            5 -> "?"
            6 -> "?"
            7 -> "?"
            // The cast allows null, so a null input gives "media_type = null".
            8 -> "media_type = ${o as Int?}"
            9 -> o as UUID
            10 -> false
            11 -> (o as ClientSettings).primaryValue
            12 -> (o as ClientSettings).secondaryValue
            13 -> (o as ClientSettings).tertiaryValue
            14 -> "snapshot"
            15 -> (o as PostHogEvent).isFatalExceptionEvent()
            16 -> (o as PostHogEvent).uuid
            17 -> (o as ClientSettings).extraValue
            18 -> {
                val clientSettings = o as ClientSettings
                // the limit itself is a compile-time constant
                clientSettings.limits
                // The limits property is read, but the value returned is the fixed 50, not
                // anything taken from it.
                50
            }
            19 -> (o as ClientSettings).primaryValue
            20 -> (o as ClientSettings).secondaryValue
            21 -> (o as ClientSettings).tertiaryValue
            22 -> "Event " + (o as PostHogEvent).event
            23 -> (o as PostHogEvent).isFatalExceptionEvent()
            24 -> (o as PostHogEvent).uuid
            25 -> {
                val clientSettings = o as ClientSettings
                clientSettings.limits
                20
            }
            26 -> {
                val clientSettings = o as ClientSettings
                clientSettings.limits
                1000
            }
            27 -> {
                val clientSettings = o as ClientSettings
                clientSettings.limits
                30
            }
            28 -> "log"
            else -> (o as ClientSettings).extraValue
        }
    }
}
