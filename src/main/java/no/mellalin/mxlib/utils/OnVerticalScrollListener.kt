/*
 * Scroll listener that reports reaching the top or bottom edge, and reports up or down scrolling
 * only once movement in one direction passes the system paging touch slop. deltaY sums dy while
 * the direction holds, restarts from dy when it flips, and resets to zero when scrolling goes
 * idle.
 */
package no.mellalin.mxlib.utils

import android.content.Context
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView

import timber.log.Timber

class OnVerticalScrollListener(
        val callback: Callback,
        context: Context?
) : RecyclerView.OnScrollListener() {

    private val pagingTouchSlop = ViewConfiguration.get(context).scaledPagingTouchSlop
    private var deltaY = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // -1 checks the top edge, 1 the bottom edge
        if (!recyclerView.canScrollVertically(-1)) {
            callback.onScrolledToTop()
        } else if (!recyclerView.canScrollVertically(1)) {
            callback.onScrolledToBottom()
        }

        if (dy < 0) {
            // User is scrolling up
            deltaY = if (deltaY < 0) deltaY + dy else dy

            if (deltaY < -pagingTouchSlop) {
                callback.onScrolledUp(dy)
            }

        } else if (dy > 0) {
            // User is scrolling down
            deltaY = if (deltaY > 0) deltaY + dy else dy

            if (deltaY > pagingTouchSlop) {
                callback.onScrolledDown(dy)
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> deltaY = 0
            RecyclerView.SCROLL_STATE_DRAGGING -> Timber.d("_STATE_DRAGGING")
            RecyclerView.SCROLL_STATE_SETTLING -> Timber.d("_STATE_SETTLING")
        }
    }

    interface Callback {
        fun onScrolledToTop()
        fun onScrolledToBottom()
        fun onScrolledUp(dy: Int)
        fun onScrolledDown(dy: Int)
    }
}
