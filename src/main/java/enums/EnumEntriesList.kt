/*
 * Presents an array of enum constants as a read-only, serializable list; membership and position
 * lookups assume entries is in ordinal order and check one slot rather than scanning.
 */
package enums

import java.io.Serializable

internal class EnumEntriesList(
    @JvmField val entries: Array<Enum<*>>
) : AbstractList<Enum<*>>(), EnumEntries<Enum<*>>, Serializable {
    override val size: Int
        get() = entries.size

    /**
     * The ordinal is the only slot checked, and identity is required there, so an out-of-range
     * ordinal or a constant of another enum gives false.
     */
    override fun contains(element: Enum<*>): Boolean {
        val index = element.ordinal
        return entries.getOrNull(index) === element
    }

    override fun get(index: Int): Enum<*> {
        if (index !in entries.indices) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: Enum<*>): Int {
        val index = element.ordinal
        if (entries.getOrNull(index) === element) {
            return index
        } else {
            return -1
        }
    }

    override fun lastIndexOf(element: Enum<*>): Int {
        val index = element.ordinal
        if (entries.getOrNull(index) === element) {
            return index
        } else {
            return -1
        }
    }
}
