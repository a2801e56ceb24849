package no.fennerel.ocmc.network.onecall

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import no.fennerel.ocmc.network.Network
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
     * Reified so T::class.java is available. Every call builds a new OkHttpClient and Retrofit
     * instance.
     */
    inline fun <reified T> makeOCService(allowBasicAuthorization: Boolean): T {
        val configuration = Network.configuration

        val clientBuilder = OkHttpClient.Builder()

        // Application interceptors run in the order added, so the logger added below sees the
        // headers these set.
        clientBuilder.addInterceptor(OCTokenInterceptor(allowBasicAuthorization))
        clientBuilder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
        clientBuilder.addInterceptor(OCHeaderInterceptor("v2"))
        clientBuilder.addInterceptor(BrokenApiFixInterceptor())

        clientBuilder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
            .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)

        // Added only when a logger is configured. BODY level logs full request and response
        // bodies.
        configuration.logger?.let {
            val logger = HttpLoggingInterceptor(it)
            logger.level(HttpLoggingInterceptor.Level.BODY)
            clientBuilder.addInterceptor(logger)
        }

        val client = clientBuilder.build()

        val moshiBuilder = Moshi.Builder()

        // Adapters from the configuration are registered first, so they take precedence over the
        // ones below.
        configuration.adapters?.forEach { adapter ->
            moshiBuilder.add(adapter)
        }

        // addLast keeps KotlinJsonAdapterFactory behind OneCallDateTimeAdapter even though it is
        // called earlier, so the date adapter is consulted first.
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
}
