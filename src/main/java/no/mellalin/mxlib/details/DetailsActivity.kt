/*
 * Base screen for detail views: a subclass names its layout, and onCreate installs a toolbar whose
 * close icon acts as back, then fades the top view in as the app bar scrolls away.
 */
package no.mellalin.mxlib.details

import android.os.Bundle
import android.widget.LinearLayout

import com.google.android.material.appbar.AppBarLayout

import androidx.appcompat.widget.Toolbar

import no.mellalin.mxlib.BaseActivity
import no.mellalin.mxlib.R

abstract class DetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)

        findViewById<Toolbar>(R.id.homeToolbar).title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.homeToolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_icon_close_white)
        }

        // Alpha is the negated ratio of the app bar's y to its scroll range; with y at -100 and a
        // range of 200, progress is -0.5 and the top view shows at alpha 0.5.
        findViewById<AppBarLayout>(R.id.homeAppBar).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val progress = appBarLayout.y / findViewById<AppBarLayout>(R.id.homeAppBar).totalScrollRange

            findViewById<LinearLayout>(R.id.topView).alpha = (progress * -1)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The layout must contain homeToolbar, homeAppBar and topView, since onCreate looks each one
     * up and uses it directly.
     */
    abstract val layoutResId: Int
}
