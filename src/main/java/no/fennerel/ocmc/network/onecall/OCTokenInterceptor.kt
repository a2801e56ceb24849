/*
 * Attaches the stored access token to each outgoing request and recovers from missing, invalid or
 * rejected tokens. intercept checks the token before sending, and a missing or invalid one either
 * goes to OCTokenAuthenticator or ends in a locally built 401. After sending, a 401 or 403 reply
 * triggers one hidden login and a single resend.
 */
package no.fennerel.ocmc.network.onecall

import no.fennerel.ocmc.network.storage.NetworkStorage
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Interceptor that populates the Authorization Header with the stored access token.
 * Performs a hidden login through [OCTokenAuthenticator] when the token is missing, invalid or rejected.
 */
class OCTokenInterceptor(val allowBasicAuthorization: Boolean) : Interceptor {

    /**
     * Builds a 401 locally with an empty body and no network call, so callers see a failed
     * response rather than an exception.
     */
    private fun unauthorizedResponse(request: Request): Response {
        return Response.Builder()
            .code(401)
            .protocol(Protocol.HTTP_2)
            .message("User has no valid token. Login required.")
            .body(ResponseBody.create("text/html; charset=utf-8".toMediaType(), ""))
            .request(request)
            .build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val token = NetworkStorage.getToken()

        // With no stored token, the authenticator takes its basic grant path.
        if (token == null) {
            if (allowBasicAuthorization) {
                return performHiddenLoginAndProceed(originalRequest, chain)
            }
            Timber.d("1: Had no token")
            return unauthorizedResponse(originalRequest)
        }

        // A token needing MFA is only logged here and is then sent as is, without its validity
        // being checked.
        if (token.requiresMFA) {
            Timber.d("Go to MFA step")
        } else if (!token.valid()) {
            Timber.d("2: Has token but its not valid")
            return if (token.isRefreshTokenValid()) performHiddenLoginAndProceed(originalRequest, chain)
            else unauthorizedResponse(originalRequest)
        }

        /**
         * Adding Authorization
         */
        val response = chain.proceed(
            originalRequest.newBuilder()
                .header("Authorization", token.accessToken)
                .build()
        )
        if (response.code != 403 && response.code != 401) {
            return response
        }
        Timber.d("3: Got 401 or 403")
        // The rejected response is closed before the chain proceeds again, as OkHttp needs before
        // a second proceed call.
        response.close()
        return performHiddenLoginAndProceed(originalRequest, chain)
    }

    /**
     * Retries once: the reply to the resent request is returned as is, even if it is again a 401
     * or 403.
     */
    private fun performHiddenLoginAndProceed(request: Request, chain: Interceptor.Chain): Response {
        Timber.d("Did receive 401/403 -- will need to reauthenticate")
        val newRequest = OCTokenAuthenticator.performHiddenLogin(request, allowBasicAuthorization)
            ?: return Response.Builder()
                .code(401)
                .protocol(Protocol.HTTP_2)
                .message("UserCredentials or Token cant be used to create new token. Login required.")
                .body(ResponseBody.create("text/html; charset=utf-8".toMediaType(), ""))
                .request(request)
                .build()
        return chain.proceed(newRequest)
    }

}
