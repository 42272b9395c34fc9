// Stand-in for androidx's process lifecycle owner (not served), under the app's obfuscated names.
package androidx.lifecycle

enum class m_2 { ON_PAUSE, ON_STOP }

/** [a], [b]: started and resumed counts; [c], [d]: pause and stop sent. */
class C_2 {
    var a = 0
    var b = 0
    var c = false
    var d = false
    val f = LifecycleRegistry()
}

class LifecycleRegistry {
    val events = ArrayList<m_2>()

    fun e(event: m_2) = events.add(event)
}
