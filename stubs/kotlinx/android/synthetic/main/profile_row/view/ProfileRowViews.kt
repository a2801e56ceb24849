// Stands in for the view accessors that the kotlin-android-extensions compiler plugin generated
// for the layout profile_row, used on a row view (no Kotlin that builds this app still runs that
// plugin). Each property looks its view up by id under the row.
package kotlinx.android.synthetic.main.profile_row.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import no.mellalin.mxlib.R

val View.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val View.prefixIconImageView: ImageView get() = findViewById(R.id.prefixIconImageView)
