/*
 * Fake AuthFlow that ignores every argument: login and convertCustomerToMixit both answer
 * Postpaid, built from the same two fields, and no network call is made.
 */
package no.fennerel.ocmc.onboarding.orderflow

import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.ui.LoggedInType
import no.fennerel.ocmc.onboarding.ui.UserCredentials

class MockAuthFlow : AuthFlow {
    /**
     * Both results share these fields, so every returned status holds the same Token and
     * UserCredentials instances.
     */
    val mockToken = Token("", "", "", "", "", "", "")
    val mockCredentials = UserCredentials("", "", LoginType.PASSWORD)

    override suspend fun login(
        username: String,
        smsCode: String,
        password: String,
        loginType: LoginType,
        phoneNumberType: PhoneNumberType
    ): LoggedInType {
        return LoggedInType.Postpaid(mockToken, mockCredentials)
    }

    override suspend fun convertCustomerToMixit(userId: String): MixitStatus {
        return MixitStatus.Postpaid(mockToken, mockCredentials)
    }

    override suspend fun forgotPassword(username: String): Boolean = TODO("not implemented")
    override suspend fun sendCode(username: String): Boolean = TODO("not implemented")
}
