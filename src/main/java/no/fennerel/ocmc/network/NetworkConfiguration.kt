package no.fennerel.ocmc.network

import android.content.Context
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Everything the clients of this library read: base URLs (ending in "/"), the client's id towards
 * the token service, the channel and version sent in the common headers, the context the token
 * store lives in, an optional body logger and extra Moshi adapters.
 */
class NetworkConfiguration(
    val brand: Brand,
    val baseURL: String,
    val authBaseURL: String,
    val clientId: String,
    val clientSecret: String?,
    val channel: String,
    val appVersion: String,
    val context: Context,
    val logger: HttpLoggingInterceptor.Logger? = null,
    val adapters: List<Any>? = null
) {
    companion object {
        /** System property naming the token service's base URL; without it the API's base URL is used. */
        const val AUTH_BASE_URL_PROPERTY = "mx.authBaseURL"

        fun myCall(
            baseURL: String,
            clientId: String,
            clientSecret: String?,
            channel: String,
            appVersion: String,
            context: Context
        ): NetworkConfiguration = NetworkConfiguration(
            Brand.MyCall,
            baseURL,
            System.getProperty(AUTH_BASE_URL_PROPERTY) ?: baseURL,
            clientId,
            clientSecret,
            channel,
            appVersion,
            context
        )
    }
}
