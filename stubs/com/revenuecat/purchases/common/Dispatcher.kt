// Stand-in for the billing SDK's dispatcher.
package com.revenuecat.purchases.common

object Dispatcher {
    @JvmStatic fun b(error: Throwable): Nothing = throw error
}
