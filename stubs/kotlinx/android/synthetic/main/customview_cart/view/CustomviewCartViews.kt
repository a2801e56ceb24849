// Stands in for the accessors that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic)
// generated for layout customview_cart: each looks its view up by id under the receiver view.
package kotlinx.android.synthetic.main.customview_cart.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import no.fennerel.ocmc.common.LoadingView
import no.mellalin.mxlib.R

val View.recyclerView get() = SyntheticViews.find<RecyclerView>(this, R.id.recyclerView)
val View.bottomGuideline get() = SyntheticViews.find<Guideline>(this, R.id.bottomGuideline)
val View.complete1 get() = SyntheticViews.find<Button>(this, R.id.complete1)
val View.complete2 get() = SyntheticViews.find<Button>(this, R.id.complete2)
val View.errorView get() = SyntheticViews.find<LoadingView>(this, R.id.errorView)
val View.cartTotalAmount get() = SyntheticViews.find<TextView>(this, R.id.cartTotalAmount)
val View.cartTitle get() = SyntheticViews.find<TextView>(this, R.id.cartTitle)
val View.cartEdit get() = SyntheticViews.find<TextView>(this, R.id.cartEdit)
val View.cartEditDone get() = SyntheticViews.find<TextView>(this, R.id.cartEditDone)
val View.symbol get() = SyntheticViews.find<ImageView>(this, R.id.symbol)
val View.cartExpandedTitle get() = SyntheticViews.find<TextView>(this, R.id.cartExpandedTitle)
val View.arrowDown get() = SyntheticViews.find<ImageView>(this, R.id.arrowDown)
