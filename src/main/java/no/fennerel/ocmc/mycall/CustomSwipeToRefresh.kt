/*
 * A swipe-to-refresh layout that stops intercepting a gesture once it turns mostly sideways, so
 * children keep horizontal drags. Each ACTION_DOWN records the start point and clears the sideways
 * flag, moves are measured from that point, and all other cases go to the parent class's own
 * interception.
 */
package no.fennerel.ocmc.mycall

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlin.math.abs

/**
 * A SwipeRefreshLayout that leaves mostly horizontal drags to its children (such as horizontal
 * lists), and takes only vertical pulls for refreshing.
 */
class CustomSwipeToRefresh @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var isDraggingSideways = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                isDraggingSideways = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDraggingSideways) {
                    return false
                }
                val dx = abs(ev.x - startX)
                // Sideways only when horizontal travel passes the touch slop and exceeds vertical
                // travel; e.g. slop 16, dx 20 and dy 5 mark it sideways for the rest of the
                // gesture.
                if (dx > touchSlop && dx > abs(ev.y - startY)) {
                    isDraggingSideways = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
