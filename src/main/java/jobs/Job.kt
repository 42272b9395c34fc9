/*
 * Pairs work with the executor that tag 15 tasks submit it to.
 */
package jobs

import java.util.concurrent.Executor

class Job(@JvmField val taskExecutor: Executor, @JvmField val work: Runnable) : Runnable {
    override fun run() = work.run()
}
