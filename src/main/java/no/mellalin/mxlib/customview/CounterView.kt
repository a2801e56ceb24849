/*
 * Base class for counter widgets that are built on a ConstraintLayout. Each subclass supplies its
 * own layout resource, and it fills that layout from a Counter in assign().
 */
package no.mellalin.mxlib.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import no.mellalin.mxlib.models.Counter

abstract class CounterView constructor(
    context: Context, attrs: AttributeSet?,
    @LayoutRes layoutResId: Int,
    defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var counter: Counter? = null

    init {
        val inflater = LayoutInflater.from(context)
        // Passing attachToRoot true puts the inflated children directly under this
        // ConstraintLayout during construction, before any subclass initializer runs.
        inflater.inflate(layoutResId, this, true)
    }

    abstract fun assign(counter: Counter)

}
