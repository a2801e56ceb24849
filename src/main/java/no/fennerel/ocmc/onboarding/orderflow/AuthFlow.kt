/*
 * Declares the authentication contract used by onboarding: log in by SMS code or password, convert
 * a user to Mixit, and request a password reset or a code.
 */
package no.fennerel.ocmc.onboarding.orderflow

import no.fennerel.ocmc.network.util.ResponseException
import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.ui.LoggedInType

interface AuthFlow {
    suspend fun login(
        username: String,
        smsCode: String,
        password: String,
        loginType: LoginType,
        phoneNumberType: PhoneNumberType
    ): LoggedInType

    /**
     * Failure is reported by throwing ConvertCustomerError or ResponseException, not through the
     * MixitStatus result.
     */
    @Throws(ConvertCustomerError::class, ResponseException::class)
    suspend fun convertCustomerToMixit(userId: String): MixitStatus

    suspend fun forgotPassword(username: String): Boolean
    suspend fun sendCode(username: String): Boolean
}
