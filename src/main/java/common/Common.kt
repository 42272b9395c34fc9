/*
 * Tracks instances shared with the host side. InstanceManager.add files each instance under its
 * identifier three ways: strongly, weakly through an InstanceReference on referenceQueue, and by
 * reference for the reverse lookup. Construction posts cleanupRunnable, and the tests expect that
 * sweep to report collected identifiers through HostApi's shared codec, with IdentifierCallback
 * logging a failed removal.
 */
package common

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.Log
import app.tasks.RunnableTask
import channel.Codec
import io.flutter.plugin.common.BinaryMessenger
import jobs.Job
import java.io.*
import java.lang.ref.*
import java.nio.ByteBuffer
import java.nio.channels.FileChannel.MapMode

object Helpers {
    /** Maps [source] read-only through the context's content resolver; null when it can't be opened. */
    fun mapFile(context: Context, source: Uri): ByteBuffer? = try {
        // A null descriptor yields null; the descriptor and channel close after mapping, and the
        // mapped buffer stays readable anyway.
        context.contentResolver.openFileDescriptor(source, "r")?.use { file ->
            FileInputStream(file.fileDescriptor).channel.use { it.map(MapMode.READ_ONLY, 0, it.size()) }
        }
    } catch (e: IOException) {
        null
    }

    fun wrap(value: Any?): List<Any?> = listOf(value)
}

class InstanceReference(instance: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(instance, queue)

class Registrar(@JvmField val api: Any)

class HostApi(@JvmField val messenger: BinaryMessenger) {
    companion object {
        val codec = lazy { Codec() }
    }
}

/** Hears whether the other side removed its strong reference to [identifier]. */
class IdentifierCallback(@JvmField val identifier: Long) {
    fun onResult(succeeded: Boolean) {
        if (!succeeded) Log.e("InstanceManager", "Failed to remove the strong reference to $identifier")
    }
}

class IndexedTask(@JvmField val tag: Int, @JvmField val target: Any) : Runnable {
    override fun run() {
        when (tag) {
            // Only tag 22 does anything; other tags are ignored.
            22 -> (target as Job).run()
        }
    }
}

/** Keeps instances by identifier and sweeps out collected ones every [cleanupDelay] ms. */
class InstanceManager(@JvmField val registrar: Registrar, @JvmField val handler: Handler) {
    @JvmField val referenceQueue = ReferenceQueue<Any>()
    @JvmField val referenceIds = HashMap<InstanceReference, Long>()
    @JvmField val strongReferences = HashMap<Long, Any>()
    @JvmField val weakReferences = HashMap<Long, InstanceReference>()
    @JvmField val cleanupRunnable = RunnableTask(13, this)
    @JvmField val cleanupDelay = 3000L
    @JvmField var isClosed = false

    init {
        // cleanupDelay is set above init, so the first sweep is posted 3000 ms out, not at 0.
        handler.postDelayed(cleanupRunnable, cleanupDelay)
    }

    fun add(instance: Any, identifier: Long) {
        val reference = InstanceReference(instance, referenceQueue)
        // A repeated identifier replaces both maps' entries and adds a second key to referenceIds.
        strongReferences[identifier] = instance
        weakReferences[identifier] = reference
        referenceIds[reference] = identifier
    }
}
