/*
 * Builds Retrofit service instances backed by an OkHttp client with a fixed interceptor chain,
 * NetConfig timeouts, optional body logging and a lenient Moshi converter. makeOCService reads the
 * global Network.configuration, while builder takes an explicit configuration and returns an
 * unbuilt Retrofit.Builder. The remaining functions are thin wrappers over these two that fix
 * allowBasicAuthorization. Every call creates fresh client, Moshi and Retrofit objects, so callers
 * that want reuse must keep the result.
 */
package no.fennerel.ocmc.network.onecall

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.NetworkConfiguration
import no.fennerel.ocmc.network.mycall.moshi.MoshiMCConverterFactory
import no.fennerel.ocmc.network.mycall.moshi.ObjectAsListJsonAdapterFactory
import no.fennerel.ocmc.network.util.CommonHeaderInterceptor
import no.fennerel.ocmc.network.util.NetConfig
import no.fennerel.ocmc.network.util.OCHeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object OCRetrofitFactory {
    /**
     * allowBasicAuthorization goes straight to OCTokenInterceptor. The configuration is read once
     * here, so later changes to Network.configuration affect only services made afterwards.
     */
    inline fun <reified T> makeOCService(allowBasicAuthorization: Boolean): T {
        val configuration = Network.configuration

        val clientBuilder = OkHttpClient.Builder()

        // OkHttp runs application interceptors in the order they are added. The token interceptor
        // therefore sees each request first, and the logger added below sees it last, after the
        // other interceptors have had their turn.
        clientBuilder.addInterceptor(OCTokenInterceptor(allowBasicAuthorization))
        clientBuilder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
        clientBuilder.addInterceptor(OCHeaderInterceptor("v2"))
        clientBuilder.addInterceptor(BrokenApiFixInterceptor())

        clientBuilder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
            .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)

        configuration.logger?.let {
            val logger = HttpLoggingInterceptor(it)
            logger.level = HttpLoggingInterceptor.Level.BODY
            clientBuilder.addInterceptor(logger)
        }

        val client = clientBuilder.build()

        val moshiBuilder = Moshi.Builder()

        // Adapters from the configuration are added before the built-in ones. Moshi consults add()
        // entries in order, so these take precedence.
        configuration.adapters?.forEach { adapter ->
            moshiBuilder.add(adapter)
        }

        val moshi = moshiBuilder
            .add(ObjectAsListJsonAdapterFactory())
            .addLast(KotlinJsonAdapterFactory())
            .add(OneCallDateTimeAdapter())
            .build()


        val retrofit = Retrofit.Builder()
            .baseUrl(configuration.baseURL)
            .client(client)
            .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
            .build()
        return retrofit.create(T::class.java)
    }

    /**
     * The same client as makeOCService for a given configuration, as a builder. [secureApi] calls
     * need the user's own token, so they get no anonymous token.
     */
    fun builder(configuration: NetworkConfiguration, allowBasicAuthorization: Boolean): Retrofit.Builder {
        // Same interceptors in the same order as makeOCService, but built from the given
        // configuration instead of Network.configuration.
        val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(OCTokenInterceptor(allowBasicAuthorization))
            .addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
            .addInterceptor(OCHeaderInterceptor("v2"))
            .addInterceptor(BrokenApiFixInterceptor())
            .connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
            .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
        configuration.logger?.let {
            clientBuilder.addInterceptor(HttpLoggingInterceptor(it).apply { level = HttpLoggingInterceptor.Level.BODY })
        }
        val moshiBuilder = Moshi.Builder()
        configuration.adapters?.forEach { moshiBuilder.add(it) }
        val moshi = moshiBuilder
            .add(ObjectAsListJsonAdapterFactory())
            .addLast(KotlinJsonAdapterFactory())
            .add(OneCallDateTimeAdapter())
            .build()
        // Returned unbuilt so callers can add further settings before build().
        return Retrofit.Builder()
            .baseUrl(configuration.baseURL)
            .client(clientBuilder.build())
            .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
    }

    inline fun <reified T> newServiceInstance(): T = makeOCService(true)

    fun buildRetrofit(configuration: NetworkConfiguration): Retrofit = builder(configuration, true).build()

    inline fun <reified T> createService(configuration: NetworkConfiguration, allowBasicAuthorization: Boolean): T =
        builder(configuration, allowBasicAuthorization).build().create(T::class.java)

    /**
     * name is ignored, so the result is the same as newServiceInstance.
     */
    inline fun <reified T> make(@Suppress("UNUSED_PARAMETER") name: String): T = makeOCService(true)

    /**
     * secureApi is inverted into allowBasicAuthorization. The default false allows basic
     * authorization, and true disables it.
     */
    fun build(configuration: NetworkConfiguration, secureApi: Boolean = false): Retrofit =
        builder(configuration, !secureApi).build()

    /**
     * This overload disallows basic authorization. The no-argument create() below allows it and
     * returns an unbuilt builder instead.
     */
    inline fun <reified T> create(configuration: NetworkConfiguration): T =
        builder(configuration, false).build().create(T::class.java)

    fun create(): Retrofit.Builder = builder(Network.configuration, true)
}
