package util

object CollectionUtils {
    fun snapshot(items: Collection<*>): List<Any?> = items.toList()
}
