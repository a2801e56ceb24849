/*
 * A ConstraintLayout that inflates the cart layout, lists cart items vertically with dividers and
 * forwards taps to nullable callbacks set by the caller. The caller supplies data through
 * populate, which rebuilds the adapter and switches between edit and normal controls. startLoad
 * and stopLoad wrap an update by disabling complete2 and driving errorView. While the panel
 * slides, updateLayout cross-fades collapsed and expanded elements by offset, and
 * setExpandedLayout and setCollapsedLayout animate the same views to their end states.
 */
package no.mellalin.mxlib.cart

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.customview_cart.view.*
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.CartViewModel
import no.fennerel.ocmc.common.ErrorViewStyle
import no.fennerel.ocmc.common.Percent
import no.fennerel.ocmc.common.UIUtil

class CartView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.customview_cart, this, true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // The edit links only report the requested mode (true to start, false to finish), and the
        // view changes nothing itself until the caller calls populate again.
        findViewById<TextView>(R.id.cartEdit).setOnClickListener {
            onEditClick?.invoke(true)
        }
        findViewById<TextView>(R.id.cartEditDone).setOnClickListener {
            onEditClick?.invoke(false)
        }
        // Both complete buttons raise the same callback, so the caller cannot tell which one was
        // tapped.
        findViewById<Button>(R.id.complete1).setOnClickListener {
            onNextClick?.invoke()
        }
        findViewById<Button>(R.id.complete2).setOnClickListener {
            onNextClick?.invoke()
        }
        findViewById<TextView>(R.id.cartEdit).text = context.getString(R.string.shopping_cart_edit)
    }

    /**
     * Each callback is invoked with a safe call, so leaving one null makes the matching tap do
     * nothing.
     */
    var onItemClick: ((Int) -> Unit)? = null
    var onEditClick: ((Boolean) -> Unit)? = null
    var onNextClick: (() -> Unit)? = null

    /**
     * The setter attaches the adapter to the list and turns the tapped child view into its layout
     * position before passing it to onItemClick.
     */
    var viewAdapter: CartAdapter? = null
        set(value) {
            field = value
            recyclerView.adapter = value
            value?.onItemClick = {
                val position = recyclerView.getChildLayoutPosition(it)
                onItemClick?.invoke(position)
            }
        }

    /**
     * These are animation lengths in milliseconds, and fade-ins run longer than fade-outs.
     */
    private val fadeInDuration: Long = 700
    private val fadeOutDuration: Long = 500

    /**
     * This keeps the mode from the last populate so that stopLoad can avoid re-enabling complete2
     * while editing.
     */
    private var isEditing: Boolean = false

    /**
     * The guideline end is 42dp converted to pixels plus the bottom system window inset, which
     * keeps the bottom controls above the system bar.
     */
    fun updateInsets(insets: WindowInsetsCompat) {
        bottomGuideline.setGuidelineEnd(
            UIUtil.dpToPx(
                context,
                42f
            ) + insets.systemWindowInsetBottom
        )
    }

    fun startLoad() {
        complete2.isEnabled = false
        context?.getString(R.string.cart_updating)?.let { message ->
            errorView?.startLoading(message, ErrorViewStyle.WHITE)
        }
    }
    fun stopLoad(error: Throwable?) {
        complete2.isEnabled = !isEditing
        // Any non-null error shows the same fixed text, and a null error completes the error view
        // normally.
        error?.run {
            errorView.completeWithError("Error")
        } ?: run {
            errorView.complete()
        }
    }

    fun populate(viewModel: CartViewModel, isEditing: Boolean) {
        this.isEditing = isEditing
        cartTotalAmount.text = viewModel.totalAmountDisplayString
        cartTitle.text = viewModel.collapsedTitleDisplayString
        complete1.isEnabled = !isEditing
        complete2.isEnabled = !isEditing
        // Each call builds a new adapter, and assigning it through the setter wires its item
        // clicks again.
        viewAdapter = CartAdapter(viewModel.itemViewModels, isEditing)

        cartEdit.visibility = if (isEditing) INVISIBLE else VISIBLE
        cartEditDone.visibility = if (isEditing) VISIBLE else INVISIBLE

    }

    fun updateLayout(slideOffset: Float) {
        // Collapsed elements fade out over the first 10% of the slide, expanded ones fade in between 10% and 30%.
        val fadeOutAlpha = Percent.percentageOf(slideOffset, 0f, 0.1f)
        val fadeInAlpha = Percent.percentageOf(slideOffset, 0.1f, 0.3f)
        cartTitle.alpha = ((1 - fadeOutAlpha))
        complete1.alpha = ((1 - fadeOutAlpha))
        symbol.alpha = ((1 - fadeOutAlpha))
        cartExpandedTitle.alpha = fadeInAlpha
        cartEdit.alpha = fadeInAlpha
        cartEditDone.alpha = fadeInAlpha
        arrowDown.alpha = fadeInAlpha
        // complete1 is removed from layout only when fully transparent and stays clickable only
        // when fully opaque, so this overrides the enabled state that populate set.
        complete1.visibility = if (complete1.alpha == 0f) GONE else VISIBLE
        complete1.isEnabled = complete1.alpha == 1f
    }

    /**
     * This only animates alpha, so unlike updateLayout it leaves the visibility and enabled state
     * of complete1 unchanged.
     */
    fun setExpandedLayout() {
        symbol.animate().alpha(0f).duration = fadeOutDuration
        arrowDown.animate().alpha(1f).duration = fadeInDuration
        cartTitle.animate().alpha(0f).duration = fadeOutDuration
        cartExpandedTitle.animate().alpha(1f).duration = fadeInDuration
        cartEdit.animate().alpha(1f).duration = fadeInDuration
        cartEditDone.animate().alpha(1f).duration = fadeInDuration
        complete1.animate().alpha(0f).duration = fadeOutDuration
    }

    /**
     * This mirrors setExpandedLayout with the target alphas swapped.
     */
    fun setCollapsedLayout() {
        arrowDown.animate().alpha(0f).duration = fadeOutDuration
        symbol.animate().alpha(1f).duration = fadeInDuration
        cartTitle.animate().alpha(1f).duration = fadeInDuration
        cartExpandedTitle.animate().alpha(0f).duration = fadeOutDuration
        cartEdit.animate().alpha(0f).duration = fadeOutDuration
        cartEditDone.animate().alpha(0f).duration = fadeOutDuration
        complete1.animate().alpha(1f).duration = fadeInDuration
    }
}
