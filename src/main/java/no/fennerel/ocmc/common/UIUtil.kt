/*
 * Converts dp to pixels by display density, rounded: 10dp at density 2.75 gives 28.
 */
package no.fennerel.ocmc.common

import android.content.Context
import kotlin.math.roundToInt

object UIUtil {
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    fun dpToPx(context: Context, dp: Int): Int = dpToPx(context, dp.toFloat())
}
