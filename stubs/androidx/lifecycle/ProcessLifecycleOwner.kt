// Stand-in for androidx's process lifecycle owner and its registry (AARs, kept off the class path).
package androidx.lifecycle

/** Counts started and resumed activities, and whether pause and stop were sent. */
class ProcessLifecycleOwner {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = false
    var stopSent = false
    val registry = LifecycleRegistry()
}

class LifecycleRegistry {
    val events = ArrayList<Lifecycle.Event>()

    fun handleLifecycleEvent(event: Lifecycle.Event) = events.add(event)
}
