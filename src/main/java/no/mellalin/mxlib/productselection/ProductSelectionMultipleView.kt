/*
 * Shows a vertical list of products and reports taps back as layout positions. The constructor
 * only inflates the layout and sets the layout manager. No rows appear until configure supplies a
 * list. Each configure call builds a new adapter.
 */
package no.mellalin.mxlib.productselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import no.mellalin.mxlib.R

class ProductSelectionMultipleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    layoutResId: Int = R.layout.customview_product_selection_multiple,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun selectProductAtPosition(position: Int)
    }

    private lateinit var viewAdapter: ProductsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    var callback: Callback? = null

    init {

        // attachToRoot is true, so the inflated children become children of this ConstraintLayout.
        LayoutInflater.from(context).inflate(layoutResId, this, true)
        layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.productsRecyclerView).layoutManager = layoutManager
    }

    fun configure(viewModels: List<ProductViewHolderViewModel>) {

        viewAdapter = ProductsAdapter(viewModels).apply {
            // getChildLayoutPosition returns RecyclerView.NO_POSITION for a view that is not a
            // child, and taps are ignored while callback is null.
            onItemClick = { view ->

                val position = findViewById<RecyclerView>(R.id.productsRecyclerView)
                    .getChildLayoutPosition(view)

                callback?.selectProductAtPosition(position)
            }
        }

        findViewById<RecyclerView>(R.id.productsRecyclerView).adapter = viewAdapter
    }
}
