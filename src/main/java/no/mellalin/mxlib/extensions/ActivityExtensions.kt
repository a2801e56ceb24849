/*
 * Activity helpers: one replaces the fragment in a container and commits at once; the other shows
 * a Snackbar over the content view.
 */
package no.mellalin.mxlib.extensions

import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

fun AppCompatActivity.replaceFragment(fragment: Fragment, @IdRes frameId: Int, 
                                      tag: String? = null) {
    supportFragmentManager.beginTransaction().apply {
        replace(frameId, fragment)
        tag?.let { addToBackStack(fragment.javaClass.canonicalName) }
        this.commit()
    }
}

fun AppCompatActivity.showSnack(text: String, length: Int) {
    val rootView = this.findViewById<View>(android.R.id.content)
    val snack = Snackbar.make(rootView, text, length)
    // Built on the calling thread; only show is posted to the UI thread.
    runOnUiThread { snack.show() }
}
