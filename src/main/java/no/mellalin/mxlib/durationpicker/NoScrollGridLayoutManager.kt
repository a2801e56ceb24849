package no.mellalin.mxlib.durationpicker

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Lays the few durations out in one fixed grid that never scrolls, in either direction.
 */
class NoScrollGridLayoutManager(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollHorizontally(): Boolean = false

    override fun canScrollVertically(): Boolean = false
}
