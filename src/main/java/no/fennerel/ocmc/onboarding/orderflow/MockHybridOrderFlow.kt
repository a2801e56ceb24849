/*
 * Mixes canned and live order handling: number lookups are answered by a fresh OrderFlowMock, with
 * its simulated delays and fixed data, while startOrder goes to the real backend. For each
 * startOrder call it builds an OkHttp client, a Moshi instance and a Retrofit OrderFlowService,
 * choosing interceptors and JSON adapters by the configured brand. It then hands that service to
 * OrderFlowImpl. Nothing is cached between calls, so a change to Network.configuration is picked
 * up by the next order.
 */
package no.fennerel.ocmc.onboarding.orderflow

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import no.fennerel.ocmc.network.Brand
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.mycall.MCTokenInterceptor
import no.fennerel.ocmc.network.mycall.NorwegianDateTimeAdapter
import no.fennerel.ocmc.network.mycall.moshi.MoshiMCConverterFactory
import no.fennerel.ocmc.network.mycall.moshi.ObjectAsListJsonAdapterFactory
import no.fennerel.ocmc.network.onecall.BrokenApiFixInterceptor
import no.fennerel.ocmc.network.onecall.OCTokenInterceptor
import no.fennerel.ocmc.network.onecall.OneCallDateTimeAdapter
import no.fennerel.ocmc.network.util.CommonHeaderInterceptor
import no.fennerel.ocmc.network.util.NetConfig
import no.fennerel.ocmc.network.util.OCHeaderInterceptor
import no.fennerel.ocmc.onboarding.PhoneNumber
import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.User
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

class MockHybridOrderFlow : OrderFlow {
    /**
     * A new OrderFlowMock per call; that class has no fields, so no state carries over between
     * lookups.
     */
    override suspend fun getPhoneNumberType(phoneNumber: PhoneNumber): PhoneNumberType {
        val mock = OrderFlowMock()
        return mock.getPhoneNumberType(phoneNumber)
    }

    override suspend fun getNewNumbers(): List<String> {
        val mock = OrderFlowMock()
        return mock.getNewNumbers()
    }

    override suspend fun startOrder(user: User, orderType: OrderType): PurchaseResponse {
        // Only Brand.MyCall takes this branch; every other brand gets the client built in the else
        // branch.
        val service = if (Network.configuration.brand == Brand.MyCall) {
            val configuration = Network.configuration
            val clientBuilder = OkHttpClient.Builder()
            clientBuilder.addInterceptor(MCTokenInterceptor(true))
            clientBuilder.addInterceptor(
                CommonHeaderInterceptor(configuration.channel, configuration.appVersion)
            )
            // NetConfig timeouts are read as seconds.
            clientBuilder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
                .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
            // Application interceptors run in the order added, so this logger, added last and only
            // when a logger is configured, sees the request with the token and common headers
            // already set; BODY level writes full request and response bodies.
            Network.configuration.logger?.let { logger ->
                val loggingInterceptor = HttpLoggingInterceptor(logger)
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                clientBuilder.addInterceptor(loggingInterceptor)
            }
            val client = clientBuilder.build()
            val moshiBuilder = Moshi.Builder()
            // Configured adapters are added first, so Moshi consults them before the date adapter
            // and the reflection factory.
            configuration.adapters?.forEach { adapter ->
                moshiBuilder.add(adapter)
            }
            // addLast keeps KotlinJsonAdapterFactory behind every add() entry, including
            // NorwegianDateTimeAdapter, which is added after it in the chain.
            val moshi = moshiBuilder.addLast(KotlinJsonAdapterFactory())
                .add(NorwegianDateTimeAdapter())
                .build()
            Retrofit.Builder()
                .baseUrl(configuration.baseURL)
                .client(client)
                .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
                .build()
                .create(OrderFlowService::class.java)
        } else {
            val configuration = Network.configuration
            val clientBuilder = OkHttpClient.Builder()
            // Besides the token and common headers, this branch adds OCHeaderInterceptor with "v2"
            // and BrokenApiFixInterceptor, in that order, all ahead of logging.
            clientBuilder.addInterceptor(OCTokenInterceptor(true))
            clientBuilder.addInterceptor(
                CommonHeaderInterceptor(configuration.channel, configuration.appVersion)
            )
            clientBuilder.addInterceptor(OCHeaderInterceptor("v2"))
            clientBuilder.addInterceptor(BrokenApiFixInterceptor())
            clientBuilder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
                .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
            Network.configuration.logger?.let { logger ->
                val loggingInterceptor = HttpLoggingInterceptor(logger)
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                clientBuilder.addInterceptor(loggingInterceptor)
            }
            val client = clientBuilder.build()
            val moshiBuilder = Moshi.Builder()
            configuration.adapters?.forEach { adapter ->
                moshiBuilder.add(adapter)
            }
            // ObjectAsListJsonAdapterFactory follows the configured adapters; it and
            // OneCallDateTimeAdapter are still consulted before the reflection factory.
            val moshi = moshiBuilder.add(ObjectAsListJsonAdapterFactory())
                .addLast(KotlinJsonAdapterFactory())
                .add(OneCallDateTimeAdapter())
                .build()
            Retrofit.Builder()
                .baseUrl(configuration.baseURL)
                .client(client)
                .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
                .build()
                .create(OrderFlowService::class.java)
        }

        // The PurchaseResponse and any exception come straight from OrderFlowImpl; this class adds
        // no handling of its own.
        val impl = OrderFlowImpl(service)

        return impl.startOrder(
            user = user,
            orderType = orderType
        )
    }
}
