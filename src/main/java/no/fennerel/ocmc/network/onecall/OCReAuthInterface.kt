/*
 * Declares six POST endpoints under oauth/, each taking an OCRequest as its JSON body. The basic
 * and refresh grants return a Call to be executed; the others are suspend functions returning a
 * Response for the caller to unwrap.
 */
package no.fennerel.ocmc.network.onecall

import no.fennerel.ocmc.network.models.BasicToken
import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.network.mycall.MCResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The OneCall token service, against Network.configuration.authBaseURL: synchronous grants for
 * OCTokenAuthenticator, and the sign-in calls OCAuth makes.
 */
interface OCReAuthInterface {
    @POST("oauth/basic")
    fun requestBasicAccessToken(@Body credentials: OCRequest.BasicCredentials): Call<BasicToken>

    /**
     * Returns a full Token, unlike the basic grant's BasicToken.
     */
    @POST("oauth/refresh")
    fun refreshAccessToken(@Body credentials: OCRequest.RefreshCredentials): Call<Token>

    @POST("oauth/token")
    suspend fun requestAccessToken(@Body credentials: OCRequest.Credentials): Response<Token>

    /**
     * The body is Unit, so only the status of the reply matters.
     */
    @POST("oauth/onetimepassword")
    suspend fun sendOneTimePassword(@Body body: OCRequest.OneTimePassword): Response<Unit>

    @POST("oauth/check")
    suspend fun checkAccessToken(@Body body: OCRequest.AccessToken): Response<MCResponse.AuthStatus>

    @POST("oauth/revoke")
    suspend fun revokeAccessToken(@Body body: OCRequest.RevokeToken): Response<MCResponse.RevokeStatus>
}
