/*
 * Runs RunnableTask with each tag against a target of the type that tag casts to, under
 * Robolectric, and asserts on the target's state or on what it sent. The targets record calls
 * instead of doing real work, so effects can be read directly. Several tests run one task twice
 * around a change of state to cover both branches, and the tag 13 test advances the main looper
 * past cleanupDelay so the posted sweep runs.
 */
package app.tasks

import actions.OneShotAction
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.Uri
import android.os.*
import android.speech.tts.TextToSpeech
import android.util.Log
import androidx.lifecycle.*
import channel.Reply
import com.journeyapps.barcodescanner.BarcodeView
import com.revenuecat.purchases.amazon.AmazonBilling
import com.revenuecat.purchases.simulatedstore.SimulatedStoreBillingWrapper
import common.*
import concurrent.SerialExecutor
import data.*
import engine.*
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.q_2
import jobs.Job
import listeners.Listener
import misc.IdleTarget
import network.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import speech.SpeechController
import worker.*
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RunnableTaskTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun tag0RestartsOnlyAnActivePreview() {
        // The first view is resumed beforehand, giving one start; a restart pauses and resumes it
        // to two, while the inactive one stays at zero.
        val views = listOf(BarcodeView().apply { resume() }, BarcodeView()).onEach { RunnableTask(0, Handles(it)).run() }
        assertEquals(listOf(true to 2, false to 0), views.map { it.isPreviewActive to it.starts })
    }

    @Test
    fun tag1ClearsPendingBeforeProcessing() {
        val seen = ArrayList<Boolean>()
        lateinit var worker: Worker
        // pending starts true and the work records what it sees, so a first false shows the task
        // cleared it before process.
        worker = Worker { seen += worker.pending; worker.pending = true }.apply { pending = true }
        RunnableTask(1, WorkerHandle(worker)).run()
        assertEquals(listOf(false, true), seen + worker.pending)
    }

    @Test
    fun tag2AnswersPendingRepliesAndStopsSpeech() {
        val tts = TextToSpeech(context, null)
        val heard = ArrayList<Any?>()
        val controller = SpeechController(tts) { heard += "cancel" }
        // This first run has no pending replies and must add nothing, since heard expects a single
        // cancel at the end.
        val task = RunnableTask(2, controller).apply { run() }
        controller.pendingCallbacks.putAll(listOf("a", "b").associateWith { Reply { heard += it } })
        // Each pending reply gets false, then onCancel runs once; the map empties and speech
        // stops.
        task.run()
        assertEquals(listOf(false, false, "cancel"), heard)
        assertTrue(controller.pendingCallbacks.isEmpty() && shadowOf(tts).isStopped)
    }

    @Test
    fun tag3SendsTheActiveNetworksTransports() {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(TRANSPORT_WIFI) }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, wifi)
        val sent = ArrayList<Any?>()
        val task = RunnableTask(3, ConnectivityWatcher(ConnectivityService(context)) { sent += it }).apply { run() }
        // With no active network there are no transports, so the second run sends the "none"
        // fallback.
        shadowOf(manager).setActiveNetworkInfo(null)
        task.run()
        assertEquals(listOf(listOf("wifi"), listOf("none")), sent)
    }

    /** What tag 4 reports for a font whose one table is tagged [tag], or for no file. */
    private fun load(tag: String?): Any? {
        val file = File(context.cacheDir, "font.ttf").apply { delete() }
        // A 60-byte font: the second int puts 1 in numTables at offset 4; the one table record
        // points to offset 28, whose single data map, tagged Emji, points 28 bytes further, at
        // "emji" in bytes 56 to 59.
        if (tag != null) file.writeBytes(ByteBuffer.allocate(60).putInt(0x10000).putInt(0x10000).putInt(0).put(tag.toByteArray())
           .putInt(0).putInt(28).putInt(32).putInt(1).putInt(0).putInt(0).putInt(1)
            .put("Emji".toByteArray()).putInt(28).putInt(4).put("emji".toByteArray()).array())
        var heard: Any? = null
        val loader = FontMetadataLoader(context, Uri.fromFile(file), object : LoaderCallback {
            override fun onLoaded(repo: MetadataRepo) { heard = repo }
            override fun onFailed(error: Throwable) { heard = error }
        })
        RunnableTask(4, loader).run()
        // The callback is released after either outcome.
        assertNull(loader.callback)
        return heard
    }

    @Test
    fun tag4LoadsTheEmojiMetadataOrFails() {
        val repo = load("meta") as MetadataRepo
        assertNotNull(repo.typeface)
        assertEquals(ByteBuffer.wrap("emji".toByteArray()), repo.metadata)
        // With no file, mapFile gives null, so the result code is RESULT_CODE_FONT_NOT_FOUND,
        // which is 1.
        assertEquals("fetchFonts result is not OK. (1)", (load(null) as Throwable).message)
        // Without a meta table the load must fail too.
        assertTrue(load("name") is Throwable)
    }

    @Test
    fun tag5DrainsTheQueueInOrderAndTag15RunsTheJobThere() {
        val ran = ArrayList<Any>()
        val submitted = ArrayList<Runnable>()
        val serial = SerialExecutor { submitted += it }
        (1..3).forEach { n -> serial.queue.add(Runnable { ran += n }) }
        // Commands put straight into queue have no drain task yet, so one is submitted by hand.
        submitted += RunnableTask(5, serial)
        RunnableTask(15, Job(serial) { ran += "job" }).run()
        // Tag 15 submits the job rather than running it, so nothing has run yet.
        assertTrue(ran.isEmpty())
        // Runs submitted tasks first-in first-out, including those added while draining, so the
        // job follows 1 to 3.
        while (submitted.isNotEmpty()) submitted.removeAt(0).run()
        assertEquals(listOf(1, 2, 3, "job"), ran)
    }

    @Test
    fun tag7SendsPauseThenStopUnlessResumed() {
        val idle = ProcessLifecycleOwner().also { RunnableTask(7, it).run() }
        // One resumed activity means neither pause nor stop is sent.
        val resumed = ProcessLifecycleOwner().apply { resumedCounter = 1 }.also { RunnableTask(7, it).run() }
        assertEquals(listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP), idle.registry.events)
        assertTrue(idle.pauseSent && idle.stopSent && resumed.registry.events.isEmpty())
    }

    @Test
    fun tag8RunsTheActionOnceAndKeepsOneThatThrows() {
        var runs = 0
        val once = OneShotAction { runs++ }
        // The second run finds nothing left to run, so runs stays 1.
        repeat(2) { RunnableTask(8, once).run() }
        val failing = OneShotAction { error("fails") }
        // The exception escapes the task, yet the action stays set.
        runCatching { RunnableTask(8, failing).run() }
        assertEquals(1, runs)
        assertNotNull(failing.action)
    }

    @Test
    fun hostAndBillingTagsReachTheirTargets() {
        val jni = FlutterJNI().also { RunnableTask(6, EngineInitTask(EngineLoader(it))).run() }
        var told = false
        RunnableTask(9, Listener { told = true }).run()
        val amazon = AmazonBilling().also { RunnableTask(10, it).run() }
        val simulated = SimulatedStoreBillingWrapper().also { RunnableTask(12, it).run() }
        val view = q_2().also { RunnableTask(14, it).run() }
        assertTrue(jni.fontManagerPrefetched && told && amazon.connected && simulated.connected && !view.value)
        val error = IllegalStateException()
        // Tag 11 rethrows its target, the very same instance.
        assertSame(error, runCatching { RunnableTask(11, error).run() }.exceptionOrNull())
    }

    private fun sweep(messenger: BinaryMessenger, closed: Boolean = false) =
        InstanceManager(Registrar(HostApi(messenger)), Handler(Looper.getMainLooper())).apply {
            add("first", 1)
            add("second", 2)
            // Enqueueing by hand puts identifier 1 on the queue as if collected, without waiting
            // on garbage collection.
            weakReferences[1]!!.enqueue()
            isClosed = closed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(cleanupDelay))
        }

    @Test
    fun tag13SweepsCollectedInstancesUntilClosed() {
        val codec = HostApi.codec.value
        val sent = ArrayList<Any?>()
        val manager = sweep(BinaryMessenger().apply {
            // Plays the other side: records each decoded request and replies with an empty list,
            // which counts as success.
            setMessageHandler("dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference") {
                sent += codec.decode(it)
                codec.encode(listOf<Any?>())
            }
        })
        // Only the collected identifier is sent, wrapped in a one-item list.
        assertEquals(listOf(listOf(1L)), sent)
        assertEquals(setOf(2L), manager.strongReferences.keys + manager.weakReferences.keys + manager.referenceIds.values)
        assertTrue(manager.handler.hasCallbacks(manager.cleanupRunnable) && ShadowLog.getLogs().none { it.type == Log.ERROR })
        // With no handler the reply is null, not a list, so the removal counts as failed and is
        // logged.
        sweep(BinaryMessenger())
        assertTrue(ShadowLog.getLogs().any { it.type == Log.ERROR && it.msg.endsWith(" 1") })
        val closed = sweep(BinaryMessenger(), closed = true)
        // A closed manager keeps both instances and does not repost the sweep.
        assertFalse(closed.strongReferences.size < 2 || closed.handler.hasCallbacks(closed.cleanupRunnable))
    }

    @Test
    fun otherTagsOnlyCheckTheTargetType() {
        RunnableTask(16, IdleTarget()).run()
        assertTrue(runCatching { RunnableTask(16, Any()).run() }.exceptionOrNull() is ClassCastException)
    }
}
