/*
 * Copies a collection into a new list, so later changes to it don't show.
 */
package util

object CollectionUtils {
    fun <T> snapshot(items: Collection<T>): List<T> = items.toList()
}
