/*
 * Hosts one fragment, chosen by the "destinationFragment" string extra of the launching intent.
 * onCreate applies the dark theme for "voucher" before calling super, then builds the fragment
 * through newInstanceFor and hands it to startFragment.
 */
package no.mellalin.mxlib.profile

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import no.mellalin.mxlib.R
import no.mellalin.mxlib.consent.PrivacyFragment
import no.mellalin.mxlib.dashboard.applyDarkNavigationBarIfNeeded
import no.mellalin.mxlib.sim.SimFragment
import no.mellalin.mxlib.topupbalance.TopUpBalanceFragment
import no.fennerel.ocmc.mycall.support.SupportFragment
import no.fennerel.ocmc.mycall.terms.TermsFragment
import no.fennerel.ocmc.mycall.voucher.BaseActivity
import no.fennerel.ocmc.mycall.voucher.VoucherFragment

class ContainerActivity : BaseActivity() {

    private fun getDestinationFragment(): String? {
        return intent?.extras?.getString("destinationFragment")
    }

    private fun isUIDark(): Boolean {
        return getDestinationFragment() == "voucher"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must come before super.onCreate so views inflated afterwards use it.
        if (isUIDark()) {
            setTheme(R.style.AppTheme_ProductSelection)
            applyDarkNavigationBarIfNeeded()
        }
        super.onCreate(savedInstanceState)

        // With no extra, no fragment is started and only the container layout shows.
        getDestinationFragment()?.let {
            startFragment(newInstanceFor(it))
        }
    }

    override fun setLayout() {
        if (isUIDark()) {

        }

        setContentView(R.layout.activity_container)
    }

    /**
     * Any unmatched name falls back to the terms screen.
     */
    fun newInstanceFor(destinationFragment: String): Fragment {
        return when (destinationFragment) {
            "privacy" -> PrivacyFragment()
            "terms" -> TermsFragment.newInstance()
            "sim" -> SimFragment.newInstance()
            "support" -> SupportFragment.newInstance()
            "nightmode" -> NightModeSettingsFragment()
            "refillBalance" -> {
                // Uses findViewById, so the content view must already be set; choosing this screen
                // also colours the root blue.
                findViewById<ConstraintLayout>(R.id.rootLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.blue))
                TopUpBalanceFragment()
            }
            "voucher" -> VoucherFragment.newInstance()
            else -> TermsFragment.newInstance()
        }
    }
}
