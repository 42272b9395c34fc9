package emoji

import java.io.IOException
import java.nio.ByteBuffer

object EmojiUtils {
    /** [name] cut to the 127 characters that a trace section allows. */
    fun traceName(name: String) = name.take(127)

    /** The bytes of the 'Emji' data map in the 'meta' table of an OpenType [font]. */
    fun readMetadata(font: ByteBuffer): ByteBuffer {
        val bytes = font.duplicate()
        val table = find(bytes, 12, bytes.getShort(4).toInt() and 0xFFFF, 16, "meta") ?: throw IOException("No meta table")
        val start = bytes.getInt(table + 8)
        val map = find(bytes, start + 16, bytes.getInt(start + 12), 12, "Emji") ?: throw IOException("No Emji metadata")
        bytes.position(start + bytes.getInt(map + 4))
        bytes.limit(bytes.position() + bytes.getInt(map + 8))
        return bytes.slice()
    }

    private fun find(bytes: ByteBuffer, start: Int, count: Int, size: Int, tag: String): Int? {
        val key = tag.fold(0) { sum, c -> sum shl 8 or c.code }
        return (start until start + count * size step size).firstOrNull { bytes.getInt(it) == key }
    }
}
