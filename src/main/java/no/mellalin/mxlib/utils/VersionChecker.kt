package no.mellalin.mxlib.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.util.Date
import kotlinx.coroutines.launch
import no.mellalin.mr.app.BuildConfig
import no.mellalin.mxlib.services.StorageSyncV3
import no.fennerel.ocmc.mycall.appversion.AppVersionPresentable
import timber.log.Timber

/**
 * Asks the backend whether this app version may still be used, at most once per
 * [Cache.shouldReFetchVersion] window, and lets [AppVersionPresentable] suggest an update or block
 * the app. A failed or unknown answer blocks nothing.
 */
object VersionChecker {

    fun checkVersion(activity: AppCompatActivity, presentable: AppVersionPresentable) {
        if (!Cache.shouldReFetchVersion) return
        activity.lifecycleScope.launch {
            try {
                val status = StorageSyncV3().getVersionStatus(BuildConfig.VERSION_CODE).firstOrNull() ?: return@launch
                Cache.lastFetchedVersion = Date()
                when (AppVersionCode.from(status.status)) {
                    AppVersionCode.valid -> Unit
                    AppVersionCode.suggestion -> presentable.showVersionSuggestion()
                    AppVersionCode.force -> presentable.showVersionBlock(false)
                    AppVersionCode.maintenance -> presentable.showVersionBlock(true)
                }
            } catch (e: Throwable) {
                // The network layer's ResponseException is an Error, not an Exception.
                Timber.w(e, "Version check failed")
            }
        }
    }
}
