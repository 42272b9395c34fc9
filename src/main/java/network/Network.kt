/*
 * Pairs the connectivity system service with a sink; tag 3 tasks send lists of transport names
 * there.
 */
package network

import android.content.Context

fun interface Sink {
    fun send(event: Any?)
}

class ConnectivityService(context: Context) {
    @JvmField val manager: Any? = context.getSystemService(Context.CONNECTIVITY_SERVICE)
}

class ConnectivityWatcher(@JvmField val service: ConnectivityService, @JvmField val sink: Sink)
