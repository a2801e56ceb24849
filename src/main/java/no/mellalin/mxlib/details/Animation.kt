/*
 * Sets a view below its place at half size and fully transparent, then, after the given delay,
 * animates it up to full size and opacity over 250 ms and calls the optional callback when done.
 */
package no.mellalin.mxlib.details

import android.view.View

import no.fennerel.ocmc.common.Delayer

object Animation {
    fun animateViewFromBottom(
        view: View,
        delay: Double,
        then: (() -> Unit)? = null) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        view.alpha = 0f
        view.translationY = 300f
        view.scaleY = 0.5f
        view.scaleX = 0.5f
        Delayer.delay(delay) {
            view.animate()
                .setDuration(250)
                .alpha(1f)
                .apply {
                    this.translationY(0f)
                    this.scaleX(1f)
                    this.scaleY(1f)
                }
                .withEndAction {
                    // The view keeps the hardware layer only while the animation runs.
                    view.setLayerType(View.LAYER_TYPE_NONE, null)
                    then?.invoke()
                }
        }
    }
}
