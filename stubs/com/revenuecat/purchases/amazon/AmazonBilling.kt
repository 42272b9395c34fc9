// Stand-in for the billing SDK's Amazon store: no store is reached and nothing is sold.
package com.revenuecat.purchases.amazon

import listeners.Listener

class AmazonBilling {
    var connected = false

    companion object {
        @JvmStatic fun a(it: AmazonBilling) { it.connected = true }

        @JvmStatic fun b(listener: Listener) = listener.onConnected()
    }
}
