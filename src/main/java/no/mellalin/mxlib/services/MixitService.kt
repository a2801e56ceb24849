/*
 * Declares the Retrofit suspend endpoints for user and SIM info, rollover usage, top-up products,
 * purchase history and app version status. Each call returns a Retrofit Response rather than a
 * bare body, so callers check the HTTP status and error body themselves before using the parsed
 * models.
 */
package no.mellalin.mxlib.services

import no.mellalin.mxlib.models.MXTopUpProduct
import no.mellalin.mxlib.models.MXUsage
import no.mellalin.mxlib.models.PurchaseHistoryRaw
import no.mellalin.mxlib.utils.AppVersion
import no.fennerel.ocmc.mycall.models.SimInfo
import no.fennerel.ocmc.mycall.models.UserInfo

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MixitService {

    // User info: /api/mcuser/{userId}/getUserinfo
    @GET("/api/mcuser/{userId}/getUserinfo")
    suspend fun getUserInfo(@Path("userId") userId: String): Response<UserInfo>

    /**
     * Unlike the other paths this one has no leading slash, so Retrofit resolves it against the
     * base URL's path instead of the host root.
     */
    @GET("api/system/app/version/status")
    suspend fun getVersionStatus(
            @Query("os") os: String,
            @Query("version") version: Int,
            @Query("msisdn") msisdn: String,
            @Query("source") source: String
    ): Response<List<AppVersion>>

    @GET("/api/mcuser/{userId}/getSimInfo")
    suspend fun getSimInfo(@Path("userId") userId: String, @Query("username") username: String): Response<SimInfo>

    @GET("/api/mcuser/{userId}/mcsubsriber/{subscriberId}/getRollOverData")
    suspend fun getRollOverData(@Path("userId") userId: String, @Path("subscriberId") subscriberId: String, @Query("counterversion") counterversion: String): Response<List<MXUsage>>

    /**
     * The parameter is named userId but is sent as the username query value.
     */
    @GET("/api/product/getTopupProductsV2")
    suspend fun getTopUpProductsV2(@Query("username") userId: String, @Query("channel") channel: String, @Query("dataversion") dataversion: String): Response<List<MXTopUpProduct>>

    /**
     * Same endpoint as above, called without a username query.
     */
    @GET("/api/product/getTopupProductsV2")
    suspend fun getTopUpProductsV2Simple(@Query("channel") channel: String, @Query("dataversion") dataversion: String): Response<List<MXTopUpProduct>>

    @GET("/api/mcuser/{userId}/getChannelPurchaseHistory")
    suspend fun getPurchaseHistory(@Path("userId") userId: String, @Query("channel") channel: String): Response<List<PurchaseHistoryRaw>>
}
