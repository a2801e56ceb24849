/*
 * Handles the onboarding activity result: it always clears the in-memory user token first, then
 * reads the OnboardingResult extra only for an OK onboarding request. A user who cannot use the
 * app has the stored promo code cleared. When a token and credentials are both present, the cart
 * is reset, the top-up cache is invalidated and the stored cell phone is set to the credentials
 * username.
 */
package no.mellalin.mxlib.utils

import android.app.Activity
import android.content.Intent

import no.mellalin.mxlib.AppData
import no.mellalin.mxlib.onboarding.PromoStorage
import no.mellalin.mxlib.services.ProductService
import no.mellalin.mxlib.services.ShoppingCartService
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.onboarding.ui.IntentResult
import no.fennerel.ocmc.onboarding.ui.OnboardingResult
import no.fennerel.ocmc.onboarding.ui.RequestCode

object OnboardingHelper {

    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity) {
        NetworkStorage.clearMemoryUserToken()

        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.ONBOARDING_REQUEST) {
            val result: OnboardingResult? = data?.getParcelableExtra(IntentResult.ONBOARDING_RESULT)
            result?.let {
                if (!it.canUseApp) {
                    // may clear promo code if user didnt get to do full onboarding
                    PromoStorage.setPromoCode(null)
                }

                if (result.token != null) {
                    result.credentials?.let { credentials ->
                        ShoppingCartService().resetCart()
                        ProductService().invalidateTopupCache()
                        AppData(activity).updateCellPhone(credentials.username)
                    }
                }
            }
        }
    }
}
