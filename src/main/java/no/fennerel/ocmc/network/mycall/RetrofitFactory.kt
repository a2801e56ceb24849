package no.fennerel.ocmc.network.mycall

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.NetworkConfiguration
import no.fennerel.ocmc.network.mycall.moshi.MoshiMCConverterFactory
import no.fennerel.ocmc.network.util.CommonHeaderInterceptor
import no.fennerel.ocmc.network.util.NetConfig
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Clients of the MyCall API, built as Network.createService builds them. Where a call does not say,
 * content anyone may read (CMS pages, order flow, forgot password) allows the anonymous token, and
 * the user's own data does not.
 */
object RetrofitFactory {

    /** A builder with the API's base URL, the token and header interceptors and the converter. */
    fun builder(configuration: NetworkConfiguration, allowBasicAuthorization: Boolean): Retrofit.Builder {
        val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(MCTokenInterceptor(allowBasicAuthorization))
            .addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
            .connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
            .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
        configuration.logger?.let {
            clientBuilder.addInterceptor(HttpLoggingInterceptor(it).apply {
                level = HttpLoggingInterceptor.Level.BODY
            })
        }
        val moshiBuilder = Moshi.Builder()
        configuration.adapters?.forEach { moshiBuilder.add(it) }
        val moshi = moshiBuilder
            .addLast(KotlinJsonAdapterFactory())
            .add(NorwegianDateTimeAdapter())
            .build()
        return Retrofit.Builder()
            .baseUrl(configuration.baseURL)
            .client(clientBuilder.build())
            .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
    }

    inline fun <reified T> newServiceInstance(): T =
        builder(Network.configuration, true).build().create(T::class.java)

    fun buildRetrofit(configuration: NetworkConfiguration): Retrofit = builder(configuration, true).build()

    inline fun <reified T> createService(configuration: NetworkConfiguration, allowBasicAuthorization: Boolean): T =
        builder(configuration, allowBasicAuthorization).build().create(T::class.java)

    /** [name] only tells the callers' clients apart in a reader's eyes; every one allows the anonymous token. */
    inline fun <reified T> make(@Suppress("UNUSED_PARAMETER") name: String): T =
        builder(Network.configuration, true).build().create(T::class.java)

    fun build(configuration: NetworkConfiguration): Retrofit = builder(configuration, false).build()

    inline fun <reified T> create(configuration: NetworkConfiguration): T =
        builder(configuration, false).build().create(T::class.java)

    fun create(): Retrofit.Builder = builder(Network.configuration, true)
}
