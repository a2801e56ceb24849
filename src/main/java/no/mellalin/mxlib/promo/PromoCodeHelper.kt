/*
 * Links promo codes to sharing, activation results and deep links. openShareSheet builds the share
 * text from the matching offer and opens a chooser. handlePromoResult stores an activated code
 * locally, refreshes the top-up cache, tracks the step and shows PromoBottomSheet. setupPromoCode
 * takes a code saved in PromoStorage, or the promo parameter of a dynamic link, and hands it to
 * openPromoCode.
 */
package no.mellalin.mxlib.promo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase

import no.mellalin.mxlib.R
import no.mellalin.mxlib.onboarding.PromoStorage
import no.mellalin.mxlib.services.ProductService
import no.mellalin.mxlib.services.TrackerFactory
import no.mellalin.mxlib.utils.OfferService
import no.fennerel.ocmc.common.Delayer
import no.fennerel.ocmc.mycall.LocalPromoCode
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.terms.MyCallConfig
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.onboarding.orderflow.PromoResponse
import no.fennerel.ocmc.onboarding.ui.IntentResult
import no.fennerel.ocmc.onboarding.ui.Onboarding
import no.fennerel.ocmc.onboarding.ui.Tracker

import timber.log.Timber

object PromoCodeHelper {
    fun openShareSheet(promoCode: String?, offerId: String, fragment: Fragment, context: Context) {
        // A null code does nothing: there is no tracking and no chooser.
        promoCode?.let {
            TrackerFactory.tracker(context).trackSharePromoCode(promoCode = promoCode)
            val sendIntent = Intent()
            // The offer's placeholder token is replaced by the code, and the default string
            // resource is used when no offer or share text exists. The link appended below is the
            // web URL plus "rd/" and the code, so code ABC gives "<text> <webUrl>rd/ABC".
            val share = OfferService.findOfferById(offerId)?.shareText?.replace("**RABATTKODE**", promoCode)
                ?: context.getString(R.string.promo_share_body_default, promoCode)
            val shareBody = share +" ${MyCallConfig.webUrl()}rd/${promoCode}"
            with(sendIntent) {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, shareBody)
                type = "text/plain"
            }
            fragment.startActivity(Intent.createChooser(sendIntent, "Share via.."))
        }
    }

    class PromoTracker(val context: Context) : Tracker {
        /**
         * Only the "promoCode" key is forwarded, as step 1 of activation.
         */
        override fun track(key: String, value: String) {
            if (key == "promoCode") {
                TrackerFactory.tracker(context).trackActivatePromoCodeStep1(value)
            }
        }
    }

    fun handlePromoResult(
        fragmentManager: FragmentManager?,
        context: Context?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        locallyPersistedBlock: (() -> Unit)? = null
    ) {
        when {
            // Only RESULT_OK with request code 2 is handled; every other result is ignored.
            resultCode == Activity.RESULT_OK && requestCode == 2 -> {
                val result = data?.getParcelableExtra<PromoResponse>(IntentResult.PROMO_RESULT)
                // Saved even when the result is missing, and then the code, offer id and expiry
                // are null.
                val promoCode = LocalPromoCode(
                    promoCode = result?.activePromoCode,
                    offerId = result?.offerId,
                    expiryDate = result?.toDate, msisdn = NetworkStorage.credentials?.userId
                )

                val putId = ObjectBox.boxStore.boxFor(promoCode.javaClass).put(promoCode)
                Timber.d("Saving object of type %s with ID: %d", promoCode.javaClass.simpleName, putId)

                locallyPersistedBlock?.invoke()
                ProductService().invalidateTopupCache()

                // A missing code is tracked as this fixed error label.
                val promoCodeValue = result?.activePromoCode ?: "err--CodeNotAvailable"
                context?.let {
                    TrackerFactory.tracker(it).trackActivatePromoCodeStep2(promoCode = promoCodeValue)
                }

                // The sheet is built inside the delay but shown only when a fragment manager was
                // given.
                Delayer.delay(0.2) {
                    val sheet = PromoBottomSheet(result)
                    if (fragmentManager != null) {
                        sheet.show(fragmentManager, "buyLoading")
                    }
                }
            }
        }
    }

    fun setupPromoCode(activity: AppCompatActivity, then: ((Boolean) -> Unit)? = null) {
        val promoCode = PromoStorage.getPromoCode()
        // A saved code wins over a dynamic link. If there is no link, no promo parameter, or the
        // lookup fails, then is never called.
        if (promoCode != null) {
            openPromoCode(promoCode, activity, then)
        } else {
            Firebase.dynamicLinks
                .getDynamicLink(activity.intent)
                .addOnSuccessListener(activity) { pendingLinks ->
                    pendingLinks?.let {
                        val deepLink = it.link ?: return@let
                        val linkPromoCode = deepLink.getQueryParameter("promo") ?: return@let
                        PromoStorage.setPromoCode(linkPromoCode)
                        openPromoCode(linkPromoCode, activity, then)
                    }
                }
                .addOnFailureListener(activity) { e -> Log.w("DASHBOARD", "getDynamicLink:onFailure", e) }
        }
    }

    private fun openPromoCode(promoCode: String, activity: Activity, then: ((Boolean) -> Unit)? = null) {
        var alreadyLoggedIn = false
        NetworkStorage.token?.let {
            // Only a user token counts as logged in. Otherwise the promo flow is not started and
            // the saved code stays for a later call.
            if (it.isUserToken()) {
                alreadyLoggedIn = true
            }
        }
        if (alreadyLoggedIn) {
            Onboarding.startPromoFor(activity, null, promoCode, OfferService.getOfferErrorBundle(), PromoTracker(activity))
            PromoStorage.setPromoCode(null)
        }
        // Receives whether the promo flow was started.
        then?.invoke(alreadyLoggedIn)
    }
}
