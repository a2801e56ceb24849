/*
 * Starts MainActivity for a result in three modes that differ only by intent extras and request
 * code. Register passes an optional promoCode. Login passes phoneNumber with loginDirectly set to
 * true. Promo also stores the tracker globally, passes isPromo, promoCode and an error bundle, and
 * uses RequestCode.PROMO.
 */
package no.fennerel.ocmc.onboarding.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

object Onboarding {

    fun startRegisterFor(
        activity: Activity,
        promoCode: String? = null
    ) {
        val myIntent = Intent(activity, MainActivity::class.java)
        myIntent.putExtra("promoCode", promoCode)
        activity.startActivityForResult(myIntent, RequestCode.ONBOARDING_REQUEST)
    }

    fun startLoginFor(
        activity: Activity,
        phoneNumber: String?
    ) {
        val myIntent = Intent(activity, MainActivity::class.java)
        myIntent.putExtra("phoneNumber", phoneNumber)
        myIntent.putExtra("loginDirectly", true)
        activity.startActivityForResult(myIntent, RequestCode.ONBOARDING_REQUEST)
    }

    fun startPromoFor(
        activity: Activity,
        fragment: Fragment? = null,
        promoCode: String? = null,
        errorMapBundle: Bundle? = null,
        tracker: Tracker? = null
    ) {
        // The tracker is set on the shared holder before the launch, so a null argument clears any
        // earlier tracker.
        TrackerHolder.tracker = tracker
        val myIntent = Intent(activity, MainActivity::class.java)
        myIntent.putExtra("isPromo", true)
        myIntent.putExtra("promoCode", promoCode)
        myIntent.putExtra("offerErrors", errorMapBundle)

        // When a fragment is given, the request starts from it, so the fragment rather than the
        // activity receives the result.
        if (fragment == null) {
            activity.startActivityForResult(myIntent, RequestCode.PROMO)
        } else {
            fragment.startActivityForResult(myIntent, RequestCode.PROMO)
        }
    }
}
