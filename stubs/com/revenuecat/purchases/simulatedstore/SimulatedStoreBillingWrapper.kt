// Stand-in for the billing SDK's simulated store: no store is reached and nothing is sold.
package com.revenuecat.purchases.simulatedstore

class SimulatedStoreBillingWrapper {
    var connected = false

    companion object {
        @JvmStatic fun a(it: SimulatedStoreBillingWrapper) { it.connected = true }
    }
}
