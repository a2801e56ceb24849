package no.fennerel.ocmc.mycall.terms

import android.os.Bundle

import no.fennerel.ocmc.mycall.voucher.BaseActivity

/**
 * Hosts the terms list in R.id.fragment_container of the default layout; a tapped term replaces it
 * there with its page, and Back returns to the list.
 */
class TermsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the shown fragment itself.
        if (savedInstanceState == null) {
            startFragment(TermsFragment.newInstance())
        }
    }

    /**
     * Sets the activity's title, which the support action bar (the toolbar) shows; the activity
     * applies its title again after creation, which would undo a title set on the toolbar alone.
     */
    fun updateTitle(title: String) {
        setTitle(title)
    }
}
