/*
 * Loads Firebase Remote Config for an activity by registering bundled XML defaults, applying
 * default settings, then fetching and activating remote values and calling the optional callback
 * when the fetch finishes, whether it succeeded or not.
 */
package no.mellalin.mxlib.utils

import android.app.Activity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import no.mellalin.mxlib.R

class RemoteConfigHelper {

    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    fun sync(activity: Activity, then: (() -> Unit)?) {
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        val configSettings = FirebaseRemoteConfigSettings.Builder().build()

        remoteConfig.setConfigSettingsAsync(configSettings)

        // The listener is scoped to the activity, so the Tasks API drops it if the activity stops
        // first, and `then` is not called.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity) { task ->
            var result: Boolean? = null

            if (task.isSuccessful) {
                result = task.result
            }

            // even on error, since we set defaults in resources, just continue.
            then?.invoke()

        }
    }

}
