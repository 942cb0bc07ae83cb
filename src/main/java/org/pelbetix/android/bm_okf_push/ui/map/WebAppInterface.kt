/*
 * Relays calls from the page's JavaScript to the listener passed in, forwarding each argument
 * unchanged.
 */
package org.pelbetix.android.bm_okf_push.ui.map

import android.webkit.JavascriptInterface

//to enable communication between android and JavaScript inside WebView

class WebAppInterface(private val listener: WebEventListener) {

    interface WebEventListener {
        fun onMarkerClick(message: String)
        fun saveMapState(zoom: Double, lat: Double, lng: Double)
    }

    /**
     * Only annotated methods are visible to JavaScript, and calls arrive on a WebView background
     * thread, not the main thread.
     */
    @JavascriptInterface
    fun onMarkerClick(message: String) {
        listener.onMarkerClick(message)
    }

    @JavascriptInterface
    fun saveMapState(zoom: Double, lat: Double, lng: Double) {
        listener.saveMapState(zoom, lat, lng)
    }
}
