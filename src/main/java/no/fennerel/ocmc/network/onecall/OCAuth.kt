/*
 * Each sign-in variant builds an OCRequest.Credentials and passes it to login, which asks the
 * token service for a token and then stores the token and the username and password under the
 * caller's store type. loginWithBasic, checkAccessToken and revokeToken use the same service but
 * store nothing. forgotPassword uses a separate MyCall OAuth client from OCRetrofitFactory.
 * Refusals arrive through bodyOrThrow.
 */
package no.fennerel.ocmc.network.onecall

import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.network.models.UserCredentials
import no.fennerel.ocmc.network.mycall.MCOAuthInterface
import no.fennerel.ocmc.network.mycall.MCRequest
import no.fennerel.ocmc.network.mycall.MCResponse
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.Auth
import no.fennerel.ocmc.network.util.IpAddress
import no.fennerel.ocmc.network.util.OAuthServiceFactory
import no.fennerel.ocmc.network.util.TokenStoreType
import no.fennerel.ocmc.network.util.bodyOrThrow

/**
 * Auth for the OneCall brand: the OCRequest grants, storing the token and credentials as MCAuth does.
 */
class OCAuth : Auth {
    /**
     * Built once per instance; every call below uses it except forgotPassword.
     */
    private val service = OAuthServiceFactory.makeOCRetrofitService<OCReAuthInterface>()

    /**
     * Authenticates the app with its client id and secret, not a user. The token is returned
     * without being stored.
     */
    override suspend fun loginWithBasic(): Token {
        val basic = service.requestBasicAccessToken(
            OCRequest.BasicCredentials(Network.configuration.clientId, Network.configuration.clientSecret)
        ).execute().bodyOrThrow()
        // A basic token has no own refresh token, so its access token fills both slots
        return Token(basic.accessToken, basic.accessTokenExpires, basic.accessToken, basic.accessTokenExpires, null, basic.subscriberIDHash, "")
    }

    /**
     * Sends exactly the same request as loginWithMFA.
     */
    override suspend fun loginWithSMSCode(username: String, smsCode: String, password: String, storeType: TokenStoreType): Token =
        login(OCRequest.Credentials.withMFA(username, smsCode, password), storeType)

    /**
     * Same path as the MFA variants, but with no SMS code.
     */
    override suspend fun loginWithPassword(username: String, password: String, storeType: TokenStoreType): Token =
        login(OCRequest.Credentials.withPassword(username, password), storeType)

    override suspend fun loginWithMFA(username: String, smsCode: String, password: String, storeType: TokenStoreType): Token =
        login(OCRequest.Credentials.withMFA(username, smsCode, password), storeType)

    /**
     * The token is stored before the credentials, so an exception while storing the token leaves
     * the credentials unwritten.
     */
    private suspend fun login(credentials: OCRequest.Credentials, storeType: TokenStoreType): Token {
        // A suspend call returning a Response, so there is no execute(); bodyOrThrow unwraps it.
        val token = service.requestAccessToken(credentials).bodyOrThrow()
        NetworkStorage.storeToken(token, storeType)
        NetworkStorage.storeCredentials(UserCredentials(credentials.username, credentials.password), storeType)
        return token
    }

    /**
     * The reply body is Unit, and this function has no path that returns false.
     */
    override suspend fun requestOneTimeCode(username: String): Boolean {
        service.sendOneTimePassword(OCRequest.OneTimePassword(username)).bodyOrThrow()
        return true
    }

    override suspend fun checkAccessToken(token: String): MCResponse.AuthStatus =
        service.checkAccessToken(OCRequest.AccessToken(token)).bodyOrThrow()

    /**
     * Sends the user id together with the app's client id; the result is the reply's isOk.
     */
    override suspend fun revokeToken(userId: String): Boolean =
        service.revokeAccessToken(OCRequest.RevokeToken(userId, Network.configuration.clientId)).bodyOrThrow().isOk()

    override suspend fun forgotPassword(cellPhone: String): Boolean {
        OCRetrofitFactory.make<MCOAuthInterface>("ForgotPassword")
            .forgotPassword(MCRequest.ForgotPassword(cellPhone, IpAddress.getDeviceIpAddress()))
            .bodyOrThrow()
        return true
    }
}
