package worker

/** Runs [work] when processed; [pending] marks it as due again. */
class Worker(@JvmField val work: Runnable) {
    @JvmField var pending = false

    fun process() = work.run()
}

class WorkerHandle(@JvmField val worker: Worker)
