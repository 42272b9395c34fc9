package app.tasks

import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.*
import com.journeyapps.barcodescanner.BarcodeView

class Handles(@JvmField val view: Any) {
    companion object {
        /** The names of the transports that [capabilities] has, or "none". */
        @JvmStatic
        fun describeNetwork(capabilities: NetworkCapabilities?): List<String> = mapOf(
            TRANSPORT_WIFI to "wifi",
            TRANSPORT_ETHERNET to "ethernet",
            TRANSPORT_VPN to "vpn",
            TRANSPORT_CELLULAR to "mobile",
            TRANSPORT_BLUETOOTH to "bluetooth"
        ).filterKeys { capabilities?.hasTransport(it) == true }.values.toList().ifEmpty { listOf("none") }
    }
}

/** Restarts an active barcode preview, as after a display rotation. */
object BarcodeViewActions {
    fun perform(view: BarcodeView) {
        if (view.isPreviewActive) {
            view.pause()
            view.resume()
        }
    }
}
