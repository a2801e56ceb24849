// Stands in for the accessors that the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic)
// generated for layout dashboard_fragment: each looks its view up by id in the fragment's view.
package kotlinx.android.synthetic.main.dashboard_fragment

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import no.mellalin.mxlib.R

val Fragment.recyclerView get() = SyntheticViews.find<RecyclerView>(this, R.id.recyclerView)

val Fragment.bannerView get() = SyntheticViews.find<ConstraintLayout>(this, R.id.bannerView)
