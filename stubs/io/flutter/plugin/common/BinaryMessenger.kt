// Stand-in for the Flutter engine's messenger: no Dart side runs here; handlers set on it play it.
package io.flutter.plugin.common

import java.nio.ByteBuffer

class BinaryMessenger {
    private val handlers = HashMap<String, (ByteBuffer?) -> ByteBuffer?>()

    fun setMessageHandler(channel: String, handler: (ByteBuffer?) -> ByteBuffer?) = handlers.put(channel, handler)

    fun send(channel: String, message: ByteBuffer?, callback: (ByteBuffer?) -> Unit) = callback(handlers[channel]?.invoke(message))
}
