/*
 * Shows a single product's title, subtitle and, when given, a struck-through original amount. The
 * init block fills title and subtitle with default strings. configure later overwrites them.
 */
package no.mellalin.mxlib.productselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import no.mellalin.mxlib.R
import no.fennerel.ocmc.common.strike
import no.fennerel.ocmc.common.toSpannable

class ProductSelectionSingleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    layoutResId: Int = R.layout.customview_product_selection_single,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {

        LayoutInflater.from(context).inflate(layoutResId, this, true)

        findViewById<TextView>(R.id.selectionTitleTextView).text = context.getString(R.string.product_selection_title_norway_unlimited)
        findViewById<TextView>(R.id.selectionSubtitleTextView).text = context.getString(R.string.callminutes_sms_mms)
    }

    fun configure(title: String, subtitle: String, originalAmountTitle: String?) {

        findViewById<TextView>(R.id.selectionTitleTextView).text = title
        findViewById<TextView>(R.id.selectionSubtitleTextView).text = subtitle

        // With null the text is cleared and the view hidden. With a value such as "199 kr", that
        // text is shown struck through and the view made visible.
        findViewById<TextView>(R.id.originalAmountTextView).text = originalAmountTitle?.toSpannable()?.strike(originalAmountTitle)

        findViewById<TextView>(R.id.originalAmountTextView).visibility = if (originalAmountTitle == null) View.GONE else View.VISIBLE
    }
}
