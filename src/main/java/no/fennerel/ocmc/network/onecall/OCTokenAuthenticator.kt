/*
 * Obtains a replacement access token when a request lacks a usable one, and makes concurrent
 * callers share one refresh instead of each starting their own. performHiddenLogin lets the first
 * caller through an atomic flag and closes a condition variable. That caller picks a grant in
 * getTokenIfPossible, either a refresh of the stored token or a basic grant built from the
 * configured client id and secret, and saves the result in NetworkStorage. Other callers block on
 * the condition variable until it opens, then read whatever token storage now holds.
 */
package no.fennerel.ocmc.network.onecall

import android.os.ConditionVariable
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.models.BasicToken
import no.fennerel.ocmc.network.models.Token
import no.fennerel.ocmc.network.mycall.moshi.MoshiMCConverterFactory
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.DefaultHeaderInterceptor
import no.fennerel.ocmc.network.util.NetConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import timber.log.Timber

/**
 * Used by [OCTokenInterceptor] to populate the Authorization Header with a new token when the current one
 * has been expired.
 */
object OCTokenAuthenticator {
    /**
     * Starts open, so block() returns at once while no refresh runs; the refreshing thread closes
     * it and must reopen it on every exit.
     */
    private val LOCK = ConditionVariable(true)
    /**
     * Set through compareAndSet so that only one thread at a time performs the refresh; the others
     * take the waiting branch.
     */
    private val mIsRefreshing = AtomicBoolean(false)
    /**
     * Waiters give up after 10 000 ms and return null, which OCTokenInterceptor turns into a 401.
     */
    private const val REFRESH_WAIT_TIMEOUT_MS: Long = 10000

    /**
     * Returns null without any network call when basic authorization is not allowed. The token
     * request goes through its own client, which carries only the default header and logging
     * interceptors, so the grant does not pass through OCTokenInterceptor.
     */
    @Throws(IOException::class)
    private fun basicToken(allowBasicAuthorization: Boolean): Token? {
        var token: Token?
        /**
         * 3. Getting new token with basic authorization if allowed
         */
        if(allowBasicAuthorization) {
            Timber.d("4: Basic token is allowed, requesting that")
            val builder = OkHttpClient.Builder()
            builder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
                .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
            builder.addInterceptor(DefaultHeaderInterceptor())
            builder.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
            Network.configuration.logger?.let { logger ->
                builder.addInterceptor(HttpLoggingInterceptor(logger).apply { level = HttpLoggingInterceptor.Level.HEADERS; redactHeader("Authorization") })
            }
            val client = builder.build()
            val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
            val reauthRetrofit = Retrofit.Builder()
                .baseUrl(Network.configuration.authBaseURL)
                .client(client)
                .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
                .build()
            val oauthService =
                reauthRetrofit.create(OCReAuthInterface::class.java)
            val credentials = OCRequest.BasicCredentials(Network.configuration.clientId, Network.configuration.clientSecret)
            Timber.d("Payload: ${credentials.grantType}")
            // execute() runs synchronously on the calling thread, and network errors propagate as
            // IOException to performHiddenLogin.
            val newTokenResponse = oauthService.requestBasicAccessToken(credentials).execute()
            val basicToken: BasicToken? = newTokenResponse.body()
            // A basic token has no own refresh token, so its access token fills both slots
            token = basicToken?.let {
                Token(it.accessToken, it.accessTokenExpires, it.accessToken, it.accessTokenExpires, null, it.subscriberIDHash, "")
            }
            // Stored with the default DISK type, which replaces any earlier stored token.
            if (token != null) {
                NetworkStorage.storeToken(token)
            }
        } else {
            token = null
        }
        return token
    }

    /**
     * Exchanges the stored refresh token for a new Token through the same kind of standalone
     * client as basicToken, and never falls back to the basic grant.
     */
    private fun refreshedToken(token: Token): Token? {
        val refreshToken = token.refreshToken
        /**
         * 2. Attempting to refresh token if user is logged in
         */
        Timber.d("4: Has username password credentials, trying with that")
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
            .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
        builder.addInterceptor(DefaultHeaderInterceptor())
        builder.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
        Network.configuration.logger?.let { logger ->
            builder.addInterceptor(HttpLoggingInterceptor(logger).apply { level = HttpLoggingInterceptor.Level.HEADERS; redactHeader("Authorization") })
        }
        val client = builder.build()
        val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
        val reauthRetrofit = Retrofit.Builder()
            .baseUrl(Network.configuration.authBaseURL)
            .client(client)
            .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
            .build()
        val oauthService = reauthRetrofit.create(OCReAuthInterface::class.java)
        return try {
            val tokenPayload = OCRequest.RefreshCredentials(Network.configuration.clientId, Network.configuration.clientSecret, refreshToken)
            // body() is null for a non-2xx reply, so a rejected refresh token yields null. Network
            // errors propagate, as with the basic grant.
            oauthService.refreshAccessToken(tokenPayload).execute().body()
        } catch (e: IOException) {
            throw e
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Chooses the grant by what storage holds. With no stored token, the basic grant runs, gated
     * by allowBasicAuthorization. A stored token is always refreshed, whatever that flag says.
     */
    @Throws(IOException::class)
    private fun getTokenIfPossible(allowBasicAuthorization: Boolean): Token? {
        val token = NetworkStorage.getToken()

        return if(token == null) {
            basicToken(allowBasicAuthorization)
        } else {
            refreshedToken(token)
        }
    }

    /**
     * Returns a copy of request with a new Authorization header, or null when no token could be
     * obtained or the wait timed out. Only the thread that ran the refresh sees an IOException
     * from the grant.
     */
    @Throws(IOException::class)
    fun performHiddenLogin(
        request: Request,
        allowBasicAuthorization: Boolean
    ): Request? {

        /**
         * 1. Locking execution on [LOCK]. Other threads wait for it while the token is refreshed.
         */
        return if (mIsRefreshing.compareAndSet(false, true)) {
            Timber.d("Locking queue")
            LOCK.close()
            // Every exit from the refreshing branch reopens LOCK and clears mIsRefreshing.
            // Skipping that would leave waiters blocked until their timeout and send every later
            // call into the waiting branch.
            val newToken: Token = try {
                getTokenIfPossible(allowBasicAuthorization)
            } catch (t: Throwable) {
                // Release waiting threads before passing the failure on
                LOCK.open()
                mIsRefreshing.set(false)
                throw t
            } ?: return kotlin.run {
                    LOCK.open()
                    mIsRefreshing.set(false)
                    return null
                }

            // Saved before LOCK opens, so that waiters reading NetworkStorage see the new token.
            NetworkStorage.storeToken(newToken)

            LOCK.open()
            mIsRefreshing.set(false)
            request
                .newBuilder()
                .header("Authorization", newToken.accessToken)
                .build()
        } else {
            Timber.d("queue is locked, waiting to open")
            if (LOCK.block(REFRESH_WAIT_TIMEOUT_MS)) {
                Timber.d("Queue opened")
                // If the refresh failed, storage still holds the earlier token, so this request is
                // resent with it. With nothing stored, the caller gets null.
                val currentToken: Token = NetworkStorage.getToken() ?: return null
                request
                    .newBuilder()
                    .header("Authorization", currentToken.accessToken)
                    .build()
            } else {
                null
            }
        }
    }


}
