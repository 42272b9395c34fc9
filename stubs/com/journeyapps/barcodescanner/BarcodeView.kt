// Stand-in for the camera barcode view: no camera runs here; it counts the preview's starts.
package com.journeyapps.barcodescanner

class BarcodeView {
    var isPreviewActive = false
        private set
    var starts = 0

    fun pause() {
        isPreviewActive = false
    }

    fun resume() {
        isPreviewActive = true
        starts++
    }
}
