/*
 * Defines the channel reply callback and a codec that turns a Serializable value into Java
 * serialization bytes and back; a null buffer decodes to null.
 */
package channel

import java.io.*
import java.nio.ByteBuffer

fun interface Reply {
    fun deliver(result: Any?)
}

/** Encodes channel messages by Java object serialization. */
class Codec {
    fun encode(message: Any?): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    fun decode(buffer: ByteBuffer?): Any? {
        if (buffer == null) return null
        // Reads from position to limit, leaving the buffer's position at its limit.
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }
}
