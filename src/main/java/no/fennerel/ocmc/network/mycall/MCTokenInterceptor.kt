package no.fennerel.ocmc.network.mycall

import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.TokenStoreType
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import timber.log.Timber

/**
 * Sends the stored token as "Authorization: Bearer <token>". With no usable token, and once after a
 * 401 or 403 reply, it signs in again without the user: with the stored credentials, else with the
 * anonymous ("basic") token when [allowBasicAuthorization]. When that is not possible the call ends
 * in a local 401.
 * There is no refresh grant for MyCall.
 */
class MCTokenInterceptor(val allowBasicAuthorization: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val stored = NetworkStorage.getToken()
        // A token waiting for its MFA step is sent as it is.
        val token = if (stored != null && (stored.requiresMFA || stored.valid())) stored
        else renew(stored) ?: return unauthorizedResponse(request)

        val response = chain.proceed(withToken(request, token))
        if (response.code != 401 && response.code != 403) return response
        Timber.d("Got %d, signing in again", response.code)
        response.close()
        val renewed = renew(token) ?: return unauthorizedResponse(request)
        // The retried reply is returned whatever it is, so a call renews at most once.
        return chain.proceed(withToken(request, renewed))
    }

    private fun withToken(request: Request, token: Token): Request =
        request.newBuilder().header("Authorization", "Bearer ${token.accessToken}").build()

    private fun unauthorizedResponse(request: Request): Response = Response.Builder()
        .code(401)
        .protocol(Protocol.HTTP_1_1)
        .message("User has no valid token. Login required.")
        .body("".toResponseBody("text/html; charset=utf-8".toMediaType()))
        .request(request)
        .build()

    /**
     * One renewal at a time: a call that waited while another renewed uses the token it stored.
     */
    private fun renew(failed: Token?): Token? = synchronized(LOCK) {
        val current = NetworkStorage.getToken()
        if (current != null && current.accessToken != failed?.accessToken && current.valid()) {
            return current
        }
        // Keep the new token where the old one was kept: on disk when a row is there.
        val storeType = if (NetworkStorage.db.encryptedTokenDao().getFirst() != null) TokenStoreType.DISK
        else TokenStoreType.MEMORY
        val credentials = NetworkStorage.getCredentials()
        val userId = credentials?.userId
        val password = credentials?.password
        if (!userId.isNullOrEmpty() && !password.isNullOrEmpty()) {
            // A refused sign-in does not fall back to the anonymous token, which would sign the
            // user out unseen.
            return try {
                runBlocking { MCAuth().loginWithPassword(userId, password, storeType) }
            } catch (t: Throwable) {
                Timber.d(t, "Signing in again with the stored credentials failed")
                null
            }
        }
        if (!allowBasicAuthorization) return null
        return try {
            runBlocking { MCAuth().loginWithBasic() }.also { NetworkStorage.storeToken(it, storeType) }
        } catch (t: Throwable) {
            Timber.d(t, "No anonymous token")
            null
        }
    }

    companion object {
        private val LOCK = Any()
    }
}
