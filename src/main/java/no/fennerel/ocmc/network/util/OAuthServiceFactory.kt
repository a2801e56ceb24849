package no.fennerel.ocmc.network.util

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.mycall.moshi.MoshiMCConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * This class is responsible for making the initial calls to get tokens.
 */
object OAuthServiceFactory {

    /**
     * Reified so T::class.java can be resolved. Each call builds a new OkHttpClient and Moshi, so
     * services made here share no connection pool.
     */
    inline fun <reified T> makeRetrofitService(): T {
        val httpClientBuilder = OkHttpClient.Builder().apply {
            connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
            writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
            readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
            // Application interceptors run in the order added, so the logger below sees the
            // headers this one sets.
            addInterceptor(DefaultHeaderInterceptor())
            // Credentials and tokens travel in bodies and the Authorization header; keep them out of the platform log
            val loggingInterceptor = HttpLoggingInterceptor()
            // HEADERS level leaves bodies out of this log, and the Authorization value is printed
            // redacted.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
            loggingInterceptor.redactHeader("Authorization")
            addInterceptor(loggingInterceptor)
            // Added only when a logger is configured. Like the one above it logs headers only, with
            // the Authorization value redacted, since the bodies carry credentials and tokens.
            Network.configuration.logger?.let {
                val configuredLoggingInterceptor = HttpLoggingInterceptor(it)
                configuredLoggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
                configuredLoggingInterceptor.redactHeader("Authorization")
                addInterceptor(configuredLoggingInterceptor)
            }
        }
        val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(Network.configuration.authBaseURL)
            .client(httpClientBuilder.build())
            .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
            .build()
        return retrofit.create(T::class.java)
    }

    /**
     * Same client as above, but with CommonHeaderInterceptor and no body logger, against the same
     * auth base URL.
     */
    inline fun <reified T> makeOCRetrofitService(): T {
        val config = Network.configuration
        val httpClientBuilder = OkHttpClient.Builder().apply {
            connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
            writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
            readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
            // The configured channel is what CommonHeaderInterceptor uses as its client code.
            addInterceptor(CommonHeaderInterceptor(config.channel, config.appVersion))
            // Credentials and tokens travel in bodies and the Authorization header; keep them out of the platform log
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
            loggingInterceptor.redactHeader("Authorization")
            addInterceptor(loggingInterceptor)
        }
        val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(Network.configuration.authBaseURL)
            .client(httpClientBuilder.build())
            .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
            .build()
        return retrofit.create(T::class.java)
    }

    /**
     * The token service client for the named caller (the name only labels the call site).
     */
    inline fun <reified T> makeRetrofit(@Suppress("UNUSED_PARAMETER") name: String): T = makeRetrofitService<T>()
}
