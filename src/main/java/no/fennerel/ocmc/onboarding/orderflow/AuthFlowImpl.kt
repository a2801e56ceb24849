/*
 * Wraps the auth endpoints used during onboarding: each public method first strips separators from
 * the phone number, then calls Network.auth or a MyCallService built for the configured brand.
 * login turns a token into a Mixit, prepaid or postpaid result, and writes token and credentials
 * to NetworkStorage only for Mixit users. convertCustomerToMixit needs a token already in
 * NetworkStorage, submits a product change, and on acceptance polls checkIfMixitIsAdded until the
 * refreshed scope reports Mixit. Rejected logins and conversions surface as thrown AuthException
 * or ConvertCustomerError values.
 */
package no.fennerel.ocmc.onboarding.orderflow

import android.telephony.PhoneNumberUtils

import kotlinx.coroutines.delay

import no.fennerel.ocmc.network.Brand
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.network.mycall.MCResponse
import no.fennerel.ocmc.network.mycall.RetrofitFactory
import no.fennerel.ocmc.network.onecall.OCRetrofitFactory
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.AuthException
import no.fennerel.ocmc.network.util.bodyOrThrow
import no.fennerel.ocmc.network.util.TokenStoreType
import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.ui.LoggedInType
import no.fennerel.ocmc.onboarding.ui.UserCredentials

internal class AuthFlowImpl : AuthFlow {

    override suspend fun forgotPassword(username: String): Boolean {
        // stripSeparators drops formatting characters, so "+47 912 34 567" reaches the backend as
        // "+4791234567"; the other methods apply the same normalization.
        val trimmedUsername = PhoneNumberUtils.stripSeparators(username)
        return Network.auth.forgotPassword(trimmedUsername)
    }

    override suspend fun sendCode(username: String): Boolean {
        val trimmedUsername = PhoneNumberUtils.stripSeparators(username)
        return Network.auth.requestOneTimeCode(trimmedUsername)
    }

    override suspend fun login(
        username: String,
        smsCode: String,
        password: String,
        loginType: LoginType,
        phoneNumberType: PhoneNumberType,
    ): LoggedInType {
        val trimmedUsername = PhoneNumberUtils.stripSeparators(username)
        val credentials = UserCredentials(trimmedUsername, password, loginType)
        // Both logins request TokenStoreType.MEMORY; within this method only the Mixit branch
        // below writes the token and credentials to NetworkStorage.
        val token = when (loginType) {
            LoginType.SMS_CODE -> Network.auth.loginWithSMSCode(trimmedUsername, smsCode, password, TokenStoreType.MEMORY)
            LoginType.PASSWORD -> Network.auth.loginWithPassword(trimmedUsername, password, TokenStoreType.MEMORY)
        }

        if (token.isIncorrect()) {
            // An SMS-code login reports a wrong one-time code or password, while a password login
            // reports a wrong username or password.
            if (loginType == LoginType.SMS_CODE) throw AuthException.WrongOnetimeOrPassword()
            throw AuthException.WrongUsernameOrPassword()
        }

        // This runs before the number type checks, so a Mixit token wins even when the user picked
        // a prepaid or postpaid number.
        if (token.isMixitCustomer()) {
            // Already a Mixit customer: persist token and credentials right away
            NetworkStorage.storeToken(token)
            NetworkStorage.storeCredentials(
                no.fennerel.ocmc.network.models.UserCredentials(credentials.username, credentials.password)
            )
            return LoggedInType.Mixit(token, credentials)
        }

        // The selected number type already tells which product the user has
        if (phoneNumberType is PhoneNumberType.MyCallPrepaid) {
            return LoggedInType.Prepaid(token, credentials)
        }

        if (phoneNumberType is PhoneNumberType.MyCallPostpaid) {
            return LoggedInType.Postpaid(token, credentials)
        }

        // This is reached only when phoneNumberType is neither MyCall variant. The service is
        // built on each call, from RetrofitFactory for the MyCall brand and from OCRetrofitFactory
        // otherwise.
        val myCallApi = if (Network.configuration.brand == Brand.MyCall) {
            RetrofitFactory.create<MyCallService>(
                Network.configuration,
            )
        } else {
            OCRetrofitFactory.create<MyCallService>(
                Network.configuration,
            )
        }

        val response = myCallApi.isPrepaidOrPostpaid(credentials.username).bodyOrThrow()

        // Otherwise ask the backend whether the number is prepaid or postpaid
        if (response.CUSTOMER_TYPE == "PREPAID") {
            return LoggedInType.Prepaid(token, credentials)
        }

        return LoggedInType.Postpaid(token, credentials)
    }

    override suspend fun convertCustomerToMixit(userId: String): MixitStatus {
        val trimmedUsername = PhoneNumberUtils.stripSeparators(userId)
        val request = Request.ChangePrepaidProduct(
            msisdn = trimmedUsername,
            product_id = "200",
            product_option_id = null,
        )

        val myCallApi = if (Network.configuration.brand == Brand.MyCall) {
            RetrofitFactory.create<MyCallService>(
                Network.configuration,
            )
        } else {
            OCRetrofitFactory.create<MyCallService>(
                Network.configuration,
            )
        }

        val response = myCallApi.changePrepaidProduct(
            userId = trimmedUsername,
            payload = request,
        ).bodyOrThrow()

        // An earlier login must have stored a token. Stored credentials are optional; when present
        // they are rebuilt as an SMS-code login, and a null userId becomes an empty username.
        val token = NetworkStorage.getToken() ?: throw IllegalStateException("Token is missing in storage")
        val credentials = NetworkStorage.getCredentials()?.let {
            UserCredentials(it.userId.orEmpty(), it.password, LoginType.SMS_CODE)
        }

        // "100" ends as postpaid and "0" starts polling. Both "100" and any unknown status clear
        // the stored user token before returning or throwing.
        when (response.status) {
            "100" -> {
                NetworkStorage.clearUserToken()
                return MixitStatus.Postpaid(token, credentials)
            }
            "0" -> {
                // Conversion accepted; wait, then poll until the token scope marks the customer as Mixit
                delay(4000)
                return checkIfMixitIsAdded(0, token, credentials)
            }
            else -> {
                NetworkStorage.clearUserToken()
                throw ConvertCustomerError.Failed
            }
        }
    }

    /**
     * Checks the access token scope until it marks the customer as Mixit,
     * trying up to four times with a 4 second pause between attempts.
     */
    private suspend fun checkIfMixitIsAdded(retries: Int, token: Token, credentials: UserCredentials?): MixitStatus {
        // retries starts at 0, so checks run for 0 through 3. After the fourth miss the delay runs
        // once more and the call with 4 throws, about 4 + 4×4 = 20 seconds after acceptance.
        if (retries >= 4) throw ConvertCustomerError.ScopeValueNotSet
        val authStatus: MCResponse.AuthStatus = Network.auth.checkAccessToken(token.accessToken.orEmpty())
        // Each attempt applies the fresh scope to the token passed in from convertCustomerToMixit,
        // not to the result of a previous attempt.
        val updatedToken = token.updated(authStatus.scopeValue)
        if (updatedToken.isMixitCustomer()) {
            // On success the refreshed token replaces the stored one, and credentials are stored
            // only when some were found earlier.
            NetworkStorage.storeToken(updatedToken)
            if (credentials != null) {
                NetworkStorage.storeCredentials(
                    no.fennerel.ocmc.network.models.UserCredentials(credentials.username, credentials.password)
                )
            }
            return MixitStatus.Prepaid(updatedToken, credentials)
        } else {
            delay(4000)
            return checkIfMixitIsAdded(retries + 1, token, credentials)
        }
    }

}
