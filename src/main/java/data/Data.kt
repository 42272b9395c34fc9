package data

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.provider.FontsContract.Columns.*
import channel.Codec
import channel.Reply
import common.Helpers
import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

/** The font at [source], and whether it can be read. */
class FontInfo(@JvmField val source: Uri, @JvmField val resultCode: Int)

interface LoaderCallback {
    fun onLoaded(repo: MetadataRepo)

    fun onFailed(error: Throwable)
}

/** Loads the emoji font at [source] and reports once to [callback]. */
class FontMetadataLoader(@JvmField val context: Context, @JvmField val source: Uri, @JvmField var callback: LoaderCallback?) {
    @JvmField val lock = Any()

    fun fetchFont() = FontInfo(source, if (Helpers.mapFile(context, source) != null) RESULT_CODE_OK else RESULT_CODE_FONT_NOT_FOUND)

    fun release() = synchronized(lock) { callback = null }
}

/** A loaded font and its metadata. */
class MetadataRepo(@JvmField val typeface: Typeface, @JvmField val metadata: ByteBuffer)

/** The message channel [name] on [messenger]. */
class MessageChannel(private val messenger: BinaryMessenger, private val name: String, private val codec: Codec, taskQueue: Any?) {
    fun send(message: Any?, reply: Reply) = messenger.send(name, codec.encode(message)) { reply.deliver(codec.decode(it)) }
}
