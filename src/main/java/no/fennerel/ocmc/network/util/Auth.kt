package no.fennerel.ocmc.network.util

import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.network.mycall.MCResponse

/**
 * This interface provides the calls needed to get tokens.
 */
interface Auth {
    /**
     * Force the Basic Login (new login, ignoring stored tokens)
     *
     * This method will first get a basic token to access emma-oc.
     * This token is used to access other emma-oc resources but cannot be used for operator core calls.
     * The second step is to get an access token.
     * This access token is required for all operator core calls.
     *
     * Call this before any MyCall operations.
     */
    suspend fun loginWithBasic(): Token

    /**
     * Use an SMS code to authenticate and refresh tokens.
     *
     * This method requires a basic token to access emma-oc before it gets the access token used for operator core calls.
     * If the MFA flag is not set in the response a new access token will be returned.
     * If the MFA flag is set the response will return a temporary MFA token.
     * This token can be used to verify the SMS code via [loginWithMFA].
     *
     * This method will store [username] and [password] if login is successful.
     */
    suspend fun loginWithSMSCode(
        username: String,
        smsCode: String,
        password: String,
        storeType: TokenStoreType = TokenStoreType.DISK
    ): Token

    /**
     * Use username/password to authenticate and refresh tokens.
     *
     * This method requires a basic token to access emma-oc before it gets the access token used for operator core calls.
     * If the MFA flag is not set in the response a new access token will be returned.
     * If the MFA flag is set the response will return a temporary MFA token.
     * This token can be used to verify the SMS code via loginWithMFA.
     *
     * This method will store [username] and [password] if login is successful.
     */
    suspend fun loginWithPassword(
        username: String,
        password: String,
        storeType: TokenStoreType = TokenStoreType.DISK
    ): Token

    /**
     * Requests a one time code from MyCall.
     *
     * The one time code must be used within the specified time limit.
     *
     * @param username The username to request the one time code for.
     */
    suspend fun requestOneTimeCode(username: String): Boolean

    /**
     * Checks if an access token is valid.
     *
     * Mainly used (but not limited to) when presenting a stored token.
     */
    suspend fun checkAccessToken(
        token: String
    ): MCResponse.AuthStatus

    /**
     * Validate a token that has the MFA flag set.
     *
     * The response will contain the access token and the user's data base.
     *
     * @param storeType Set to none if you don't want to store the new token.
     */
    suspend fun loginWithMFA(
        username: String,
        smsCode: String,
        password: String,
        storeType: TokenStoreType = TokenStoreType.DISK
    ): Token

    /**
     * Revokes the currently stored token
     */
    suspend fun revokeToken(userId: String): Boolean

    /**
     * Takes a cell phone number rather than the username that the other calls in this interface
     * use, and reports the outcome only as a Boolean.
     */
    suspend fun forgotPassword(cellPhone: String): Boolean
}
