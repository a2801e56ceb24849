package no.mellalin.mxlib.consent

import android.app.Activity
import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsConsent {
    const val consentGroup = "consentgroupmixit"
    private const val consentString = "consent"

    /**
     * Check if user has accepted Firebase analytics
     * If the user has not made an active choice it returns null
     *
     * @return true if analytics is accepted, false if not and null if has not made a choice
     */
    fun isConsentAccepted(activity: Activity): Boolean? {
        val sharedPrefs = activity.getSharedPreferences(consentGroup, Context.MODE_PRIVATE)

        // contains is checked first because getBoolean alone cannot tell a stored false from no
        // stored choice, and callers rely on null meaning the user never chose.
        return if (sharedPrefs.contains(consentString)) {
            sharedPrefs.getBoolean(consentString, false)
        } else {
            null
        }
    }

    /**
     * Saves users consent choice to shared preferences
     * @param consentValue user consent value
     */
    fun updateConsent(activity: Activity, consentValue: Boolean) {
        // The choice is saved before Firebase is updated, so the stored value matches the latest
        // toggle even if the Firebase calls fail.
        with(activity.getSharedPreferences(consentGroup, Context.MODE_PRIVATE).edit()) {
            putBoolean(consentString, consentValue)
            apply()
        }
        if (consentValue) {
            analyticsEnabled(activity)
        } else {
            analyticsDisabled(activity)
        }
    }

    /**
     * Enable Firebase analytics
     */
    fun analyticsEnabled(activity: Activity) {
        // Consent is granted before collection is enabled, and ad and analytics storage are always
        // granted together here.
        FirebaseAnalytics.getInstance(activity.baseContext).setConsent(
            mapOf(
                FirebaseAnalytics.ConsentType.AD_STORAGE to FirebaseAnalytics.ConsentStatus.GRANTED,
                FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to FirebaseAnalytics.ConsentStatus.GRANTED
            )
        )
        FirebaseAnalytics.getInstance(activity.baseContext).setAnalyticsCollectionEnabled(true)

    }

    /**
     * Disable Firebase analytics
     */
    fun analyticsDisabled(activity: Activity) {
        // Both storage types are denied before collection is turned off, mirroring
        // analyticsEnabled.
        FirebaseAnalytics.getInstance(activity.baseContext).setConsent(
            mapOf(
                FirebaseAnalytics.ConsentType.AD_STORAGE to FirebaseAnalytics.ConsentStatus.DENIED,
                FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE to FirebaseAnalytics.ConsentStatus.DENIED
            )
        )
        FirebaseAnalytics.getInstance(activity.baseContext).setAnalyticsCollectionEnabled(false)
    }
}
