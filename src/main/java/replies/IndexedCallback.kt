package replies

import channel.Reply
import common.IdentifierCallback

class IndexedCallback(@JvmField val tag: Int, @JvmField val target: Any) : Reply {
    override fun deliver(result: Any?) {
        when (tag) {
            // A list of at most one item is a success; a longer one carries an error.
            15 -> (target as IdentifierCallback).onResult(result is List<*> && result.size <= 1)
        }
    }
}
