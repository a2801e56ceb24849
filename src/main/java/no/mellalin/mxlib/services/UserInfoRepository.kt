/*
 * Fetches the signed-in user's info from the backend and keeps the result in an ObjectBox box,
 * with a timestamp shared by all instances marking the last fetch. The constructor builds one
 * Retrofit service, choosing the token and header interceptors and the JSON date handling by the
 * configured brand. userInfo() observes the box as LiveData tagged with freshness. freshUserInfo()
 * skips the network while isFresh holds; otherwise it fetches, replaces the box contents and
 * records the time. subscriberId() fetches only when the stored id is blank. clear() resets the
 * timestamp that isFresh reads.
 */
package no.mellalin.mxlib.services

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import io.objectbox.android.ObjectBoxLiveData

import java.util.Date
import java.util.concurrent.TimeUnit

import no.fennerel.ocmc.mycall.ObjectBox
import no.fennerel.ocmc.mycall.models.UserInfo
import no.fennerel.ocmc.mycall.support.CacheTimeInSeconds
import no.fennerel.ocmc.mycall.support.Repository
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

class UserInfoRepository : Repository() {

    companion object {
        /**
         * Kept in the companion object, so a new repository instance sees the fetch time recorded
         * by any earlier instance.
         */
        private var lastFetchedUserInfo: Date? = null

        fun clear() {
            lastFetchedUserInfo = null
        }
    }

    /**
     * Built once per instance in init below, so the brand is read only at construction time.
     */
    private val service: MixitService

    init {
        // MyCall and OneCall backends differ in auth, headers and date formats
        service = if (Network.configuration.brand == Brand.MyCall) {
            val configuration = Network.configuration
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(MCTokenInterceptor(false))
            builder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
            builder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
                .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
            // OkHttp runs application interceptors in the order they are added, so these loggers
            // see the token and header changes made by the interceptors added above.
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(interceptor)
            // A second body logger is added only when the configuration supplies its own logger.
            Network.configuration.logger?.let { logger ->
                val loggerInterceptor = HttpLoggingInterceptor(logger)
                loggerInterceptor.level = HttpLoggingInterceptor.Level.BODY
                builder.addInterceptor(loggerInterceptor)
            }
            val client = builder.build()
            val moshiBuilder = Moshi.Builder()
            // Configuration adapters are registered first, so Moshi consults them before the date
            // adapter. addLast keeps the reflective Kotlin factory behind every other adapter,
            // even though the date adapter is added after it in code.
            configuration.adapters?.forEach { moshiBuilder.add(it) }
            val moshi = moshiBuilder.addLast(KotlinJsonAdapterFactory())
                .add(NorwegianDateTimeAdapter())
                .build()
            Retrofit.Builder()
                .baseUrl(configuration.baseURL)
                .client(client)
                .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
                .build()
                .create(MixitService::class.java)
        } else {
            val configuration = Network.configuration
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(OCTokenInterceptor(false))
            builder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
            builder.addInterceptor(OCHeaderInterceptor("v2"))
            builder.addInterceptor(BrokenApiFixInterceptor())
            builder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
                .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(interceptor)
            Network.configuration.logger?.let { logger ->
                val loggerInterceptor = HttpLoggingInterceptor(logger)
                loggerInterceptor.level = HttpLoggingInterceptor.Level.BODY
                builder.addInterceptor(loggerInterceptor)
            }
            val client = builder.build()
            val moshiBuilder = Moshi.Builder()
            configuration.adapters?.forEach { moshiBuilder.add(it) }
            // Only the OneCall branch registers this factory; it comes after the configuration
            // adapters, so those still take priority.
            val moshi = moshiBuilder.add(ObjectAsListJsonAdapterFactory())
                .addLast(KotlinJsonAdapterFactory())
                .add(OneCallDateTimeAdapter())
                .build()
            Retrofit.Builder()
                .baseUrl(configuration.baseURL)
                .client(client)
                .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient())
                .build()
                .create(MixitService::class.java)
        }
    }

    /**
     * Evaluated on every read, so each LiveData emission reports freshness at that moment rather
     * than when userInfo() was called.
     */
    private val isFresh: Boolean
        get() = isFresh(lastFetchedUserInfo, CacheTimeInSeconds.tenMinutes)

    /**
     * The query has no conditions, so every change to the box re-runs the map. An empty box yields
     * FreshObject(isFresh, null).
     */
    fun userInfo(): LiveData<FreshObject<UserInfo?>> =
        Transformations.map(ObjectBoxLiveData(ObjectBox.boxStore.boxFor(UserInfo::class.java).query().build())) {
            FreshObject(isFresh, it.firstOrNull())
        }

    suspend fun freshUserInfo(): UserInfo {
        if (isFresh) {
            // Returns without a network call, handing back whatever Storage.userInfo currently
            // holds.
            return Storage.userInfo
        }

        // When no credentials are stored, the request is made with an empty user id.
        val userId = NetworkStorage.credentials?.userId ?: ""
        val response = service.getUserInfo(userId)
        // If this throws, the timestamp below is never set, so freshness is unchanged.
        val data = response.bodyOrThrow()
        lastFetchedUserInfo = Date()

        return data.let { userInfo ->
            val box = ObjectBox.boxStore.boxFor(UserInfo::class.java)
            // Clearing before the put keeps at most one UserInfo in the box, which userInfo()
            // relies on by taking the first row.
            box.removeAll()
            val id = box.put(userInfo)
            Timber.d("Saving object of type %s with ID: %d", UserInfo::class.java.simpleName, id);
            Storage.userInfo
        }
    }

    suspend fun subscriberId(): String {
        // A non-blank stored id returns directly from inside let. An empty or whitespace-only id
        // such as "  " falls through to freshUserInfo(), which may still skip the network if the
        // cache is fresh.
        Storage.userInfo.subscriberId.let { if (it.isNotBlank()) return it }
        return freshUserInfo().subscriberId
    }
}
