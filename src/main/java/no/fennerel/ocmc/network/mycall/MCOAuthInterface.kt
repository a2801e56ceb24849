package no.fennerel.ocmc.network.mycall

import no.fennerel.ocmc.network.models.Token
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The MyCall token service, against Network.configuration.authBaseURL (forgotPassword against the
 * API's base URL). A refused sign-in is answered with 200 and a body that is not a token.
 */
interface MCOAuthInterface {
    @POST("oauth/token")
    suspend fun requestAccessToken(@Body credentials: MCRequest.Credentials): Response<Token>

    @POST("oauth/basic")
    suspend fun requestBasicAccessToken(@Body credentials: MCRequest.BasicCredentials): Response<Token>

    /** [client] names the app the code's text is written for. */
    @POST("oauth/onetimepassword")
    suspend fun sendOneTimePassword(@Query("client") client: String, @Body body: MCRequest.OneTimePassword): Response<Unit>

    @POST("oauth/check")
    suspend fun checkAccessToken(@Body body: MCRequest.AccessToken): Response<MCResponse.AuthStatus>

    @POST("oauth/revoke")
    suspend fun revokeAccessToken(@Body body: MCRequest.RevokeToken): Response<MCResponse.RevokeStatus>

    @POST("api/mcuser/forgotPassword")
    suspend fun forgotPassword(@Body body: MCRequest.ForgotPassword): Response<Unit>
}
