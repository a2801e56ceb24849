// Stands in for the view accessors that the kotlin-android-extensions compiler plugin generated
// for the layout profile_activity (no Kotlin that builds this app still runs that plugin). Each
// property looks its view up by id in the activity.
package kotlinx.android.synthetic.main.profile_activity

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import no.mellalin.mxlib.R

val Activity.homeToolbar: Toolbar get() = findViewById(R.id.homeToolbar)
val Activity.homeAppBar: AppBarLayout get() = findViewById(R.id.homeAppBar)
val Activity.topView: View get() = findViewById(R.id.topView)
val Activity.profileRecyclerView: RecyclerView get() = findViewById(R.id.profileRecyclerView)
val Activity.changeProfileButton: Button get() = findViewById(R.id.changeProfileButton)
val Activity.welcomeTextView: TextView get() = findViewById(R.id.welcomeTextView)
val Activity.phoneNumberTextView: TextView get() = findViewById(R.id.phoneNumberTextView)
val Activity.addressTextView: TextView get() = findViewById(R.id.addressTextView)
val Activity.cityTextView: TextView get() = findViewById(R.id.cityTextView)
val Activity.emailTextView: TextView get() = findViewById(R.id.emailTextView)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.welcomeSkeletonView: View get() = findViewById(R.id.welcomeSkeletonView)
val Activity.phoneNumberSkeletonView: View get() = findViewById(R.id.phoneNumberSkeletonView)
val Activity.addressSkeletonView: View get() = findViewById(R.id.addressSkeletonView)
val Activity.citySkeletonView: View get() = findViewById(R.id.citySkeletonView)
val Activity.emailSkeletonView: View get() = findViewById(R.id.emailSkeletonView)
val Activity.versionTextView: TextView get() = findViewById(R.id.versionTextView)
