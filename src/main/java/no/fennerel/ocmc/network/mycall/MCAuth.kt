/*
 * Implements the Auth operations against an OAuth service and keeps the resulting tokens and
 * credentials in NetworkStorage. The three public login methods each build a credentials payload
 * and pass it to loginWithPayload. That method requests a token, stores it, saves credentials for
 * some login types, and turns unparseable error responses into AuthException types. The remaining
 * methods send one-time codes, fetch a basic client token, reset passwords, and revoke or check
 * tokens. Each one unwraps its response with bodyOrThrow, so failures reach the caller as
 * exceptions.
 */
package no.fennerel.ocmc.network.mycall

import no.fennerel.ocmc.network.Brand
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.network.models.UserCredentials
import no.fennerel.ocmc.network.onecall.OCRetrofitFactory
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.Auth
import no.fennerel.ocmc.network.util.AuthException
import no.fennerel.ocmc.network.util.IpAddress
import no.fennerel.ocmc.network.util.OAuthServiceFactory
import no.fennerel.ocmc.network.util.ResponseException
import no.fennerel.ocmc.network.util.TokenStoreType
import no.fennerel.ocmc.network.util.bodyOrThrow

class MCAuth: Auth {
    /**
     * Created once per instance and shared by every call except forgotPassword.
     */
    private val service = OAuthServiceFactory.makeRetrofit<MCOAuthInterface>("Auth")

    override suspend fun loginWithPassword(
        username: String,
        password: String,
        storeType: TokenStoreType
    ): Token {
        return loginWithPayload(
            MCRequest.Credentials.withPassword(
                username = username,
                password = password
            ),
            storeType,
            LoginType.WithPassword
        )
    }

    /**
     * Sends the same SMS payload as loginWithSMSCode, but LoginType.WithMFA means no credentials
     * are stored afterwards.
     */
    override suspend fun loginWithMFA(
        username: String,
        smsCode: String,
        password: String,
        storeType: TokenStoreType
    ): Token {
        return loginWithPayload(
            MCRequest.Credentials.withSms(
                username = username,
                smsCode = smsCode
            ),
            storeType,
            LoginType.WithMFA
        )
    }

    override suspend fun loginWithSMSCode(
        username: String,
        smsCode: String,
        password: String,
        storeType: TokenStoreType
    ): Token {
        return loginWithPayload(
            MCRequest.Credentials.withSms(
                username = username,
                smsCode = smsCode
            ),
            storeType,
            LoginType.WithSms
        )
    }

    private suspend fun loginWithPayload(
        payload: MCRequest.Credentials,
        storeType: TokenStoreType,
        loginType: LoginType
    ): Token {
        try {
            val token = service.requestAccessToken(payload).bodyOrThrow()
            // The token and the credentials are stored under the same storeType.
            NetworkStorage.storeToken(token, storeType)
            when (loginType) {
                LoginType.WithPassword -> NetworkStorage.storeCredentials(UserCredentials(payload.username, payload.password), storeType)
                // For SMS logins the one-time code is saved in the password slot of
                // UserCredentials; WithMFA falls to the empty branch.
                LoginType.WithSms -> NetworkStorage.storeCredentials(UserCredentials(payload.username, payload.smsCode), storeType)
                else -> {}
            }
            return token
        } catch (e: ResponseException.CannotParse) {
            // Translate unparseable error responses into authentication errors
            if (e.errorResponse.error?.isAllFieldsNull() == true) {
                // An error body whose fields are all null counts as rejected credentials, and a
                // non-null smsCode picks the message: an SMS or MFA login gives
                // WrongOnetimeOrPassword, a password login gives WrongUsernameOrPassword.
                when {
                    payload.smsCode != null -> throw AuthException.WrongOnetimeOrPassword()
                    else -> throw AuthException.WrongUsernameOrPassword()
                }
            } else if (e.errorResponse.error?.status == "400") {
                throw AuthException.IncorrectFormat()
            }
            throw e
        }
    }

    override suspend fun requestOneTimeCode(username: String): Boolean {
        // A failed request throws from bodyOrThrow, so this method never returns false.
        service.sendOneTimePassword("x.mc-app", MCRequest.OneTimePassword(username)).bodyOrThrow()
        return true
    }

    /**
     * Uses the configured client id and secret rather than user credentials, and the returned
     * token is not stored.
     */
    override suspend fun loginWithBasic(): Token =
        service.requestBasicAccessToken(
            MCRequest.BasicCredentials(
                careBaseURL = Network.configuration.clientId,
                applicationSecret = Network.configuration.clientSecret
            )
        ).bodyOrThrow()

    override suspend fun forgotPassword(cellPhone: String): Boolean {
        // A fresh Retrofit service is built on every call, and the brand decides which factory
        // builds it.
        when (Network.configuration.brand) {
            Brand.MyCall -> RetrofitFactory.make<MCOAuthInterface>("ForgotPassword")
            else -> OCRetrofitFactory.make<MCOAuthInterface>("ForgotPassword")
        }.forgotPassword(
            MCRequest.ForgotPassword(
                cellPhone = cellPhone,
                ip = IpAddress.getDeviceIpAddress()
            )
        ).bodyOrThrow()
        return true
    }

    /**
     * The Boolean comes from isOk on the response body, unlike the other methods, which return
     * true after any successful request.
     */
    override suspend fun revokeToken(userId: String): Boolean =
        service.revokeAccessToken(
            MCRequest.RevokeToken(
                userId = userId,
                careBaseUrlId = Network.configuration.clientId
            )
        ).bodyOrThrow().isOk()

    override suspend fun checkAccessToken(token: String): MCResponse.AuthStatus =
        service.checkAccessToken(MCRequest.AccessToken(token)).bodyOrThrow()

    /**
     * Controls which credentials, if any, loginWithPayload stores after a successful login.
     */
    enum class LoginType { WithPassword, WithSms, WithMFA }
}
