package no.mellalin.mxlib.onboarding

import android.content.Context
import no.mellalin.mxlib.MyCallApplication

/**
 * Keeps a promo code caught from a deep link until registration or activation takes it. It is
 * kept in the app's preferences, so a code caught before a restart is still there afterwards;
 * before the application has started it is kept in memory only.
 */
object PromoStorage {
    private const val preferencesName = "promo"
    private const val promoCodeKey = "promoCode"
    private var memoryPromoCode: String? = null

    fun getPromoCode(): String? {
        val preferences = MyCallApplication.getContext()?.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            ?: return memoryPromoCode
        return preferences.getString(promoCodeKey, null)
    }

    fun setPromoCode(promoCode: String?) {
        memoryPromoCode = promoCode
        MyCallApplication.getContext()?.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)?.edit()
            ?.putString(promoCodeKey, promoCode)?.apply()
    }
}
