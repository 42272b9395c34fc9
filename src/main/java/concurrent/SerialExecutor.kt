package concurrent

import app.tasks.RunnableTask
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Runs the commands handed to it one at a time, in order, on [executor]. */
class SerialExecutor(@JvmField val executor: Executor) : Executor {
    @JvmField val queue: Queue<Runnable> = ConcurrentLinkedQueue()
    @JvmField val scheduled = AtomicBoolean()

    override fun execute(command: Runnable) {
        queue.add(command)
        executor.execute(RunnableTask(5, this))
    }
}
