/*
 * Runs one of sixteen small jobs from a single Runnable, choosing the job by the integer tag and
 * casting the held object to the type that job needs. Callers pair a tag with a target and hand
 * the task to an executor or handler, and the work happens on whatever thread runs it. Two cases
 * keep themselves going: the serial-executor case submits a new task with the same tag while items
 * remain queued, and the instance-manager case reposts its cleanup runnable after each sweep.
 */
package app.tasks

import actions.OneShotAction
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Trace
import android.provider.FontsContract.Columns
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.journeyapps.barcodescanner.BarcodeView
import com.revenuecat.purchases.amazon.AmazonBilling
import com.revenuecat.purchases.common.Dispatcher
import com.revenuecat.purchases.simulatedstore.SimulatedStoreBillingWrapper
import common.Helpers
import common.HostApi
import common.IdentifierCallback
import common.IndexedTask
import common.InstanceManager
import common.InstanceReference
import concurrent.SerialExecutor
import data.FontMetadataLoader
import data.MessageChannel
import data.MetadataRepo
import emoji.EmojiUtils
import engine.EngineInitTask
import engine.EngineLoader
import executors.SerialTaskExecutor
import io.flutter.plugin.platform.q_2
import jobs.Job
import listeners.Listener
import misc.IdleTarget
import network.ConnectivityWatcher
import speech.SpeechController
import typeface.Typefaces
import util.CollectionUtils
import worker.WorkerHandle

/**
 * Runs one of several small tasks, chosen by [tag], on the object held in [runnable].
 */
class RunnableTask(@JvmField val tag: Int, @JvmField val runnable: Any) : Runnable {

    /**
     * If a tag is paired with an object of the wrong type, the cast throws ClassCastException
     * before any work is done.
     */
    override fun run() {
        when (tag) {
            0 -> {
                BarcodeViewActions.perform((runnable as Handles).view as BarcodeView)
            }
            1 -> {
                val worker = (runnable as WorkerHandle).worker
                // Because pending is cleared before process() runs, anything that sets it during
                // processing leaves it set afterward.
                worker.pending = false
                worker.process()
            }
            2 -> {
                val controller = runnable as SpeechController
                val pendingUtterances = controller.pendingCallbacks
                // Nothing happens when no callbacks are pending, so onStopped() is called only
                // when at least one callback was dropped.
                if (pendingUtterances.isNotEmpty()) {
                    // The callbacks are taken and the map is cleared before speech is stopped.
                    // Each callback then receives false.
                    val callbacks = CollectionUtils.snapshot(pendingUtterances.values)
                    pendingUtterances.clear()
                    controller.textToSpeech?.stop()
                    for (callback in callbacks) {
                        callback.deliver(false)
                    }
                    controller.onStopped()
                }
            }
            3 -> {
                val watcher = runnable as ConnectivityWatcher
                val connectivityManager = watcher.service.manager as ConnectivityManager
                // This reads the capabilities of the active network. With no active network, the
                // lookup is made with null and returns null, and the description of that result is
                // sent to the sink.
                watcher.sink.send(Handles.describeNetwork(connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)))
            }
            4 -> {
                val loader = runnable as FontMetadataLoader
                synchronized(loader.lock) {
                    // A loader whose callback is already gone skips the fetch entirely.
                    if (loader.callback == null) return
                }
                try {
                    val font = loader.fetchFont()
                    val resultCode = font.resultCode
                    if (resultCode == Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(loader.lock) {}
                    }
                    // Any result code other than OK sends the load to the catch block below as a
                    // failure.
                    if (resultCode != Columns.RESULT_CODE_OK) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Two trace sections nest here. Each finally closes its own section, so they
                    // end in reverse order even when building the typeface or reading the metadata
                    // throws.
                    val repo = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        Trace.beginSection(EmojiUtils.traceName("TypefaceCompat.createFromFontInfo"))
                        val typeface = try {
                            Typefaces.factory.create(loader.context, arrayOf(font), Typeface.NORMAL)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = Helpers.mapFile(loader.context, font.source)
                        // Both the mapped font file and the typeface must be present. If either is
                        // null, the load is reported as failed.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            MetadataRepo(typeface, EmojiUtils.readMetadata(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read under the lock on both the success path and the failure
                    // path. release() follows either way.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(repo)
                    }
                    loader.release()
                } catch (e: Throwable) {
                    // Any failure, including one from the success callback, is reported as a load failure.
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(e)
                    }
                    loader.release()
                }
            }
            5 -> {
                val serialExecutor = runnable as SerialExecutor
                val queue = serialExecutor.queue
                val isScheduled = serialExecutor.scheduled
                // compareAndSet lets only one pass run at a time. A task that finds a pass already
                // running returns at once, and each pass runs at most one queued runnable.
                if (isScheduled.compareAndSet(false, true)) {
                    try {
                        queue.poll()?.run()
                    } finally {
                        // The flag is cleared before the queue is checked, so an item added during
                        // this pass is handled by a fresh task on the executor. For example, three
                        // queued items drain over three executor submissions.
                        isScheduled.set(false)
                        if (queue.isNotEmpty()) {
                            serialExecutor.executor.execute(RunnableTask(5, serialExecutor))
                        }
                    }
                }
            }
            6 -> {
                ((runnable as EngineInitTask).target as EngineLoader).flutterJni.prefetchDefaultFontManager()
            }
            7 -> {
                val owner = runnable as ProcessLifecycleOwner
                val registry = owner.registry
                // ON_STOP is sent only when no activity is started and the pause was sent. The step
                // above sends the pause whenever no activity is resumed.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            8 -> {
                val oneShot = runnable as OneShotAction
                // action is cleared only after it runs, so it runs at most once when it succeeds.
                // If it throws, action stays set.
                val action = oneShot.action
                if (action != null) {
                    action.run()
                    oneShot.action = null
                }
            }
            9 -> {
                // Tags 9 to 12 only pass the held object to a static helper; no further logic
                // happens here.
                AmazonBilling.b(runnable as Listener)
            }
            10 -> {
                AmazonBilling.a(runnable as AmazonBilling)
            }
            11 -> {
                Dispatcher.b(runnable as Throwable)
            }
            12 -> {
                SimulatedStoreBillingWrapper.a(runnable as SimulatedStoreBillingWrapper)
            }
            13 -> {
                val manager = runnable as InstanceManager
                // A closed manager neither sweeps nor reschedules itself.
                if (manager.isClosed) return
                while (true) {
                    // This drains every reference currently in the queue. Each one with a recorded
                    // identifier is removed from both maps, and the removal is sent over the
                    // message channel. The reply goes to an IndexedCallback tagged 15.
                    val ref = manager.referenceQueue.poll() as InstanceReference? ?: break
                    // A reference with no recorded identifier is skipped.
                    val identifier = manager.referenceIds.remove(ref)
                    if (identifier != null) {
                        manager.strongReferences.remove(identifier)
                        manager.weakReferences.remove(identifier)
                        MessageChannel(
                            (manager.registrar.api as HostApi).messenger,
                            "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                            HostApi.codec.value,
                            null
                        ).send(Helpers.wrap(identifier), replies.IndexedCallback(15, IdentifierCallback(identifier)))
                    }
                }
                // Reposting after every sweep keeps the cleanup periodic until the manager is
                // closed.
                manager.handler.postDelayed(manager.cleanupRunnable, manager.cleanupDelay)
            }
            14 -> {
                (runnable as q_2).f(false)
            }
            15 -> {
                // The job is not run on this thread. Instead it is wrapped in an IndexedTask
                // tagged 22 and handed to the job's serial executor.
                val job = runnable as Job
                (job.taskExecutor as SerialTaskExecutor).execute(IndexedTask(22, job))
            }
            else -> {
                runnable as IdleTarget
            }
        }
    }
}
