/*
 * Supplies profile data to the UI. The init block builds a version label, sync asks the repository
 * to refresh user info, and profileUserInfoViewModel maps the repository's LiveData of
 * FreshObject<UserInfo?> into display models while keeping the freshness flag.
 */
package no.mellalin.mxlib.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import no.mellalin.mxlib.BuildConfig
import no.mellalin.mxlib.R
import no.mellalin.mxlib.services.FreshObject
import no.mellalin.mxlib.services.UserInfoRepository
import no.fennerel.ocmc.mycall.models.UserInfo
import unnamed.Storage

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    private var userInfo = Storage.userInfo

    val userInfoRepo = UserInfoRepository()

    val versionDisplayString : MutableLiveData<String> = MutableLiveData()

    suspend fun sync() {
        userInfoRepo.freshUserInfo()
    }

    init {
        val versionBase = application.getString(R.string.version_text) ?: ""

        // The third %s is filled with an empty string, so the label is the base text, a space, the
        // version name and a trailing space.
        versionDisplayString.value = String.format("%s %s %s", versionBase, BuildConfig.VERSION_NAME, "")
    }

    fun profileUserInfoViewModel() : LiveData<FreshObject<ProfileUserInfoViewModel>?> {
        val freshSource = userInfoRepo.userInfo()
        return Transformations.map(freshSource) { freshObject: FreshObject<UserInfo?> ->
            val base = freshObject.data
            // A FreshObject with null data is emitted as null rather than as a wrapper, so
            // observers must handle null.
            if (base == null) {
                null
            } else {
                val fresh = freshObject.isFresh
                // The Application is passed as the Context, so the display model does not hold an
                // activity.
                val appContext : Application =  this.getApplication()
                val userInfoViewModel =
                    ProfileUserInfoViewModel(base, appContext)
                return@map FreshObject(fresh, userInfoViewModel)
            }
        }
    }
}
