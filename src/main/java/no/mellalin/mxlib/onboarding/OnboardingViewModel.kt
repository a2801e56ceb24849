package no.mellalin.mxlib.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.storage.NetworkStorage

class OnboardingViewModel : ViewModel() {

    /**
     * True when a user token is stored: a signed-in user skips onboarding.
     */
    fun isSignedIn(): Boolean = NetworkStorage.getToken()?.isUserToken() == true

    /**
     * Exploring without an account runs on the anonymous (basic) token. It is fetched here, so a
     * backend that cannot be reached keeps the user on onboarding. [callback] runs on the main
     * thread.
     */
    fun skipLogin(callback: (Result2<Unit>) -> Unit) {
        viewModelScope.launch {
            val result = try {
                Network.auth.loginWithBasic()
                Result2.Success(Unit)
            } catch (e: Exception) {
                Result2.Failure(e)
            }
            callback(result)
        }
    }
}
