/*
 * Holds the process-wide network configuration and builds Retrofit services from it. configure
 * must run before configuration, createService or auth is read, because the configuration getter
 * throws until then. createService picks one of two setups by brand. Both use a token interceptor,
 * the common headers, NetConfig timeouts, optional body logging and a lenient Moshi converter with
 * the caller's adapters first. The non-MyCall setup adds two more interceptors and a list adapter
 * factory. auth likewise returns a brand-specific Auth.
 */
package no.fennerel.ocmc.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import no.fennerel.ocmc.network.mycall.MCAuth
import no.fennerel.ocmc.network.mycall.MCTokenInterceptor
import no.fennerel.ocmc.network.mycall.NorwegianDateTimeAdapter
import no.fennerel.ocmc.network.mycall.moshi.MoshiMCConverterFactory
import no.fennerel.ocmc.network.mycall.moshi.ObjectAsListJsonAdapterFactory
import no.fennerel.ocmc.network.onecall.BrokenApiFixInterceptor
import no.fennerel.ocmc.network.onecall.OCAuth
import no.fennerel.ocmc.network.onecall.OCTokenInterceptor
import no.fennerel.ocmc.network.onecall.OneCallDateTimeAdapter
import no.fennerel.ocmc.network.util.Auth
import no.fennerel.ocmc.network.util.CommonHeaderInterceptor
import no.fennerel.ocmc.network.util.NetConfig
import no.fennerel.ocmc.network.util.OCHeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object Network {
    /**
     * Null until configure runs; a later call to configure replaces it.
     */
    private var internalConfiguration: NetworkConfiguration? = null

    fun configure(configuration: NetworkConfiguration) {
        println("Congiuration done")
        internalConfiguration = configuration


    }

    val configuration: NetworkConfiguration
        get() = internalConfiguration
            ?: throw IllegalStateException("Network configuration needs to be set before its used")


    /**
     * Reified so that T::class.java can be passed to Retrofit. Each call builds a new
     * OkHttpClient, Moshi and Retrofit; nothing is cached. allowBasicAuthorization is only handed
     * to the token interceptor.
     */
    inline fun <reified T> createService(allowBasicAuthorization: Boolean): T {
        if (Network.configuration.brand == Brand.MyCall) {
            val config = Network.configuration
            val clientBuilder = OkHttpClient.Builder()
            // OkHttp runs application interceptors in the order they are added. The logger, added
            // last, therefore sees the request after the token and header interceptors have
            // changed it.
            clientBuilder.addInterceptor(MCTokenInterceptor(allowBasicAuthorization))
            clientBuilder.addInterceptor(
                CommonHeaderInterceptor(
                    config.channel,
                    config.appVersion
                )
            )
            // All three timeouts are read from NetConfig as seconds.
            clientBuilder.connectTimeout(
                NetConfig.connectTimeout,
                TimeUnit.SECONDS
            ).writeTimeout(
                NetConfig.writeTimeout,
                TimeUnit.SECONDS
            ).readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
            Network.configuration.logger?.let {
                clientBuilder.addInterceptor(HttpLoggingInterceptor(it).apply {
                    // BODY logs full headers and bodies for every request and response.
                    level = HttpLoggingInterceptor.Level.BODY
                })
            }
            val client: OkHttpClient = clientBuilder.build()
            val moshiBuilder = Moshi.Builder()
            // Moshi consults adapters added with add in insertion order and addLast ones after all
            // of them. Caller adapters therefore win over the date adapter, and
            // KotlinJsonAdapterFactory is tried last even though it appears first in the chain
            // below.
            config.adapters?.forEach {
                moshiBuilder.add(it)
            }
            val moshi =
                moshiBuilder
                    .addLast(KotlinJsonAdapterFactory())
                    .add(NorwegianDateTimeAdapter())
                    .build()
            // Both branches share baseURL and the lenient converter; only the client and Moshi
            // differ.
            val retrofit = Retrofit.Builder()
                .baseUrl(config.baseURL)
                .client(client)
                .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
                .build()
            return retrofit.create(T::class.java)
        } else {
            val config = Network.configuration
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(OCTokenInterceptor(allowBasicAuthorization))
            clientBuilder.addInterceptor(
                CommonHeaderInterceptor(
                    config.channel,
                    config.appVersion
                )
            )
            // Added after the common header interceptor, so it runs after it on each request.
            clientBuilder.addInterceptor(OCHeaderInterceptor("v2"))
            clientBuilder.addInterceptor(BrokenApiFixInterceptor())
            clientBuilder.connectTimeout(
                NetConfig.connectTimeout,
                TimeUnit.SECONDS
            ).writeTimeout(
                NetConfig.writeTimeout,
                TimeUnit.SECONDS
            ).readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
            Network.configuration.logger?.let {
                clientBuilder.addInterceptor(HttpLoggingInterceptor(it).apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
            }
            val client: OkHttpClient = clientBuilder.build()
            val moshiBuilder = Moshi.Builder()
            config.adapters?.forEach {
                moshiBuilder.add(it)
            }
            // ObjectAsListJsonAdapterFactory comes after the caller's adapters, so a caller
            // adapter for the same type takes precedence.
            val moshi =
                moshiBuilder
                    .add(ObjectAsListJsonAdapterFactory())
                    .addLast(KotlinJsonAdapterFactory())
                    .add(OneCallDateTimeAdapter())
                    .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(config.baseURL)
                .client(client)
                .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
                .build()
            return retrofit.create(T::class.java)
        }
    }

    /**
     * Builds a new Auth instance on every read, chosen by the configured brand.
     */
    val auth: Auth
        get() = if (configuration.brand == Brand.MyCall) {
            MCAuth()
        } else {
            OCAuth()
        }
}
