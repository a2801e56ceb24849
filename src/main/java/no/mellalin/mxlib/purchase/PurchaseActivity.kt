/*
 * Hosts the purchase flow: a toolbar whose close icon acts as up, PurchaseFragment in the
 * container, and promo code setup. Every result from a launched activity goes first to the
 * onboarding handler and then to the promo handler, after which promo setup runs again. A resync
 * of the signed-in user's data then starts in a lifecycle coroutine, and any error from it is
 * passed to handleErrorForLogout.
 */
package no.mellalin.mxlib.purchase

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import no.mellalin.mxlib.BaseActivity
import no.mellalin.mxlib.dashboard.handleErrorForLogout
import no.mellalin.mxlib.promo.PromoCodeHelper
import no.mellalin.mxlib.services.StorageSyncV3
import no.mellalin.mxlib.utils.OnboardingHelper

class PurchaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(no.mellalin.mxlib.R.layout.purchase_activity)
        val toolbar : Toolbar = findViewById(no.mellalin.mxlib.R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(no.mellalin.mxlib.R.drawable.close)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing fragment and replacing it would discard that restored state. commitNow puts the
        // fragment in place before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(no.mellalin.mxlib.R.id.fragmentContainer, PurchaseFragment.newInstance())
                .commitNow()
        }
        PromoCodeHelper.setupPromoCode(this)
    }

    /**
     * The close icon in the toolbar behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        OnboardingHelper.handleResult(requestCode, resultCode, data, this)
        PromoCodeHelper.handlePromoResult(
            supportFragmentManager, this, requestCode, resultCode, data
        )
        PromoCodeHelper.setupPromoCode(this)
        // Runs after every result, whatever the request code. lifecycleScope cancels the coroutine
        // when the activity is destroyed.
        lifecycleScope.launch {
            try {
                val storageService = StorageSyncV3()
                storageService.resyncDataForSignedInUser()
            } catch (error: Throwable) {
                this@PurchaseActivity.handleErrorForLogout(error)
            }
        }
    }
}
