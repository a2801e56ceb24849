/*
 * Calls the Mixit REST API for the current user and copies some results into the local ObjectBox
 * store. The constructor builds two Retrofit clients that differ only in the allowBasic flag given
 * to the token interceptor. Version status, purchase history and top-up products are returned to
 * the caller as parsed. syncUserSIM and resyncDataForSignedInUser instead replace the whole
 * contents of an ObjectBox box with fresh server data. The rollover resync is throttled through
 * Cache.lastFetchedRollover and sets the shared initialSyncComplete flag.
 */
package no.mellalin.mxlib.services

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.objectbox.Box
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import no.mellalin.mxlib.config.Config
import no.mellalin.mxlib.models.MXTopUpProduct
import no.mellalin.mxlib.models.PurchaseHistoryRaw
import no.mellalin.mxlib.utils.AppVersion
import no.mellalin.mxlib.utils.Cache
import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.SimInfo
import no.fennerel.ocmc.mycall.models.Usage
import no.fennerel.ocmc.network.Brand
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.mycall.MCTokenInterceptor
import no.fennerel.ocmc.network.mycall.NorwegianDateTimeAdapter
import no.fennerel.ocmc.network.mycall.moshi.MoshiMCConverterFactory
import no.fennerel.ocmc.network.mycall.moshi.ObjectAsListJsonAdapterFactory
import no.fennerel.ocmc.network.onecall.BrokenApiFixInterceptor
import no.fennerel.ocmc.network.onecall.OCTokenInterceptor
import no.fennerel.ocmc.network.onecall.OneCallDateTimeAdapter
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.CommonHeaderInterceptor
import no.fennerel.ocmc.network.util.NetConfig
import no.fennerel.ocmc.network.util.OCHeaderInterceptor
import no.fennerel.ocmc.network.util.bodyOrThrow
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import timber.log.Timber
import unnamed.Storage

class StorageSyncV3 {
    private val userInfoRepo = UserInfoRepository()
    /**
     * Built with allowBasic set to false and used for every call that needs a signed-in user id.
     */
    private val service: MixitService
    /**
     * Built with allowBasic set to true and used only by getVersionStatus and by getTopupProducts
     * when no user id is stored.
     */
    private val allowBasicService: MixitService

    init {
        service = createService(false)
        allowBasicService = createService(true)
    }

    // Builds the Mixit API client for the configured brand.
    private fun createService(allowBasic: Boolean): MixitService {
        val configuration = Network.configuration
        val builder = OkHttpClient.Builder()
        // MyCall gets a token interceptor and the common headers; every other brand also gets the
        // "v2" OC header and BrokenApiFixInterceptor.
        if (configuration.brand == Brand.MyCall) {
            builder.addInterceptor(MCTokenInterceptor(allowBasic))
            builder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
        } else {
            builder.addInterceptor(OCTokenInterceptor(allowBasic))
            builder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
            builder.addInterceptor(OCHeaderInterceptor("v2"))
            builder.addInterceptor(BrokenApiFixInterceptor())
        }
        builder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
            .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
            .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
        // Logging is added after the token and header interceptors, so it sees the request with
        // their headers, with Authorization redacted; when a logger is configured, bodies are
        // logged twice.
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        loggingInterceptor.redactHeader("Authorization")
        builder.addInterceptor(loggingInterceptor)
        val logger = Network.configuration.logger
        if (logger != null) {
            val configuredLoggingInterceptor = HttpLoggingInterceptor(logger)
            configuredLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            configuredLoggingInterceptor.redactHeader("Authorization")
            builder.addInterceptor(configuredLoggingInterceptor)
        }
        val client = builder.build()

        val moshiBuilder = Moshi.Builder()
        // Moshi tries factories in the order they are added and tries addLast ones at the end.
        // Adapters from the configuration therefore take precedence, and the reflective Kotlin
        // adapter is only a fallback.
        configuration.adapters?.forEach { adapter -> moshiBuilder.add(adapter) }
        val moshi: Moshi = if (configuration.brand == Brand.MyCall)
            moshiBuilder.addLast(KotlinJsonAdapterFactory())
                .add(NorwegianDateTimeAdapter())
                .build()
        else
            moshiBuilder.add(ObjectAsListJsonAdapterFactory())
                .addLast(KotlinJsonAdapterFactory())
                .add(OneCallDateTimeAdapter())
                .build()

        return Retrofit.Builder()
            .baseUrl(configuration.baseURL)
            .client(client)
            .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
            .build()
            .create(MixitService::class.java)
    }

    companion object {
        /**
         * Held in the companion object, so all instances share it. It is set only after a rollover
         * response arrives and is never reset here.
         */
        var initialSyncComplete: Boolean = false
    }

    suspend fun getVersionStatus(version: Int): List<AppVersion> {
        val currentUserId = Storage.userId

        // Sends the fixed platform "ANDROID" over the allowBasic client.
        return allowBasicService.getVersionStatus("ANDROID", version, currentUserId, Config.channel).bodyOrThrow()
    }

    suspend fun syncPurchaseHistory(): List<PurchaseHistoryRaw>? {
        val currentUserId = Storage.userId

        return service.getPurchaseHistory(currentUserId, "MXAPP").bodyOrThrow()
    }

    suspend fun syncUserSIM(): SimInfo? {
        val currentUserId = Storage.userId
        // The same user id is passed as both arguments.
        val simInfo: SimInfo = service.getSimInfo(currentUserId, currentUserId).bodyOrThrow()

        // Keep only the latest SIM info in the local store
        val box: Box<SimInfo> = ObjectBox.boxStore.boxFor(SimInfo::class.java)
        // Clearing before the put leaves the box holding at most this one record.
        box.removeAll()
        val id = box.put(simInfo)
        Timber.d("Saving object of type %s with ID: %d", SimInfo::class.java.simpleName, id)

        return simInfo
    }

    suspend fun getTopupProducts(): List<MXTopUpProduct> {
        // A missing credential becomes an empty string, which the blank check below treats as
        // signed out.
        val currentUserId = NetworkStorage.credentials?.userId ?: ""

        if (currentUserId.isBlank())
            return allowBasicService.getTopUpProductsV2Simple(Config.channel, "4").bodyOrThrow()

        return service.getTopUpProductsV2(currentUserId, Config.channel, "4").bodyOrThrow()
    }

    suspend fun resyncDataForSignedInUser(isManualRefresh: Boolean = false) {
        // This is the quiet period in seconds passed to Cache.shouldReSync: 30 for a manual
        // refresh and 60*5 = 300 otherwise.
        val secondsSilent = if (isManualRefresh) 30 else 60*5
        val currentUserId = NetworkStorage.credentials?.userId ?: ""

        if (currentUserId.isBlank())
            return

        if (!Cache.shouldReSync(Cache.lastFetchedRollover, secondsSilent)) {
            // The throttled path still suspends for 200 ms before returning.
            delay(200)
            return
        }

        val subscriberId = userInfoRepo.subscriberId()

        service.getRollOverData(currentUserId, subscriberId, "4").let {
            val rollOverItems = it.bodyOrThrow()
            // The flag is set before mapping and storing, so it stays true even if either of those
            // steps throws.
            initialSyncComplete = true
            val usages = rollOverItems.map { item -> item.toDBModel() }

            // Replace the stored usage with the fresh rollover data
            val box: Box<Usage> = ObjectBox.boxStore.boxFor(Usage::class.java)
            box.removeAll()
            box.put(usages)
            Timber.d("Saving list of %d objects of type %s", usages.size, Usage::class.java.simpleName)

            // The timestamp is written only after the box is saved, so a failed fetch leaves the
            // previous time in place for the next throttle check.
            Cache.lastFetchedRollover = Date()
        }
    }
}
