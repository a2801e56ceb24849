/*
 * Logs the user out in a fixed order. It first clears in-memory user data, the sync flag and
 * cached values, then wipes persistent storage. Finally it replaces the whole activity stack with
 * the onboarding screen.
 */
package no.mellalin.mxlib.services

import android.app.Activity
import android.content.Intent
import no.mellalin.mxlib.AppData
import no.mellalin.mxlib.onboarding.OnboardingActivity
import no.mellalin.mxlib.utils.Cache
import no.fennerel.ocmc.network.storage.NetworkStorage
import unnamed.Storage

object LogoutHandler {
  fun logoutUser(activity: Activity) {
    //clear local mem
    UserInfoRepository.clear()

    StorageSyncV3.initialSyncComplete = false
    Cache.lastFetchedRollover = null
    Cache.lastFetchedCardInfo = null

    AppData(activity).updateIsExploringMixit(false)
    ProductService().invalidateTopupCache()
    ShoppingCartService().completePurchase()

    //clear persistent mem
    Storage.clearAllData()
    NetworkStorage.clearAll()

    val logoutIntent = Intent(activity, OnboardingActivity::class.java)
    activity.startActivity(logoutIntent)
    // finishAffinity closes this activity and those below it in its task, so Back cannot return to
    // the logged-out user's screens.
    activity.finishAffinity()
  }
}
