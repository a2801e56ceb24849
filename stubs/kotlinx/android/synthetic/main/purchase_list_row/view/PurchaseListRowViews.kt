// Stands in for the view accessors that the kotlin-android-extensions compiler plugin generated
// for the layout purchase_list_row, used on a row view (no Kotlin that builds this app still runs that
// plugin). Each property looks its view up by id under the row.
package kotlinx.android.synthetic.main.purchase_list_row.view

import android.view.View
import android.widget.TextView
import no.mellalin.mxlib.R

val View.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val View.subTitleTextView: TextView get() = findViewById(R.id.subTitleTextView)
val View.priceTextView: TextView get() = findViewById(R.id.priceTextView)
