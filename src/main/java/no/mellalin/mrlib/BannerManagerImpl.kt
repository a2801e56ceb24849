/*
 * Reads a banner message from Firebase Remote Config, parsing it with Gson and picking the entry
 * for the current language, unless the banner was closed. The closed flag lives in the companion
 * object, so every instance shares it, including each new one the factory returns.
 * getBannerMessageAsync fetches and activates config first and then reads the local value.
 * getLocalBannerMessage alone returns whatever values are active now.
 */
package no.mellalin.mrlib

import android.app.Activity

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import no.mellalin.mxlib.R
import no.fennerel.ocmc.mycall.terms.Language

class BannerManagerImpl : BannerManager {

    companion object {
        private var bannerIsClosed = false
    }

    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    override fun clearBannerClosed() {
        bannerIsClosed = false
    }

    override fun markBannerAsClosed() {
        bannerIsClosed = true
    }

    override fun getLocalBannerMessage(): BannerMessage? {
        if (bannerIsClosed) {
            return null
        }
        // Any throwable while reading or parsing, such as malformed JSON, yields null.
        return runCatching {
            val jsonBannerString = remoteConfig.getString("info_banner_android")
            val gson = GsonBuilder().create()
            val listType = object : TypeToken<List<BannerMessage?>>() {}.type

            val listOfMessages: List<BannerMessage?> = gson.fromJson(jsonBannerString, listType)
            listOfMessages.firstOrNull { it?.lang == Language.currentLanguage().toCountryCode() }
        }
            .getOrDefault(null)
    }

    override fun getBannerMessageAsync(activity: Activity, then: (BannerMessage?) -> Unit) {
        if (bannerIsClosed) {
            then(null)
        } else {
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

            val configSettings = FirebaseRemoteConfigSettings.Builder().build()
            remoteConfig.setConfigSettingsAsync(configSettings)

            // The callback also runs when the fetch fails, and then reads the values that were
            // already active or the defaults; the listener is tied to the activity.
            remoteConfig.fetchAndActivate().addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                }
                then(getLocalBannerMessage())
            }
        }
    }
}
