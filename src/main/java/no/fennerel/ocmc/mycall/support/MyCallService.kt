/*
 * Retrofit interface with suspend calls that return a raw Response. It covers voucher redemption
 * for a user, fetching one CMS phrase, and fetching CMS pages by category and language.
 */
package no.fennerel.ocmc.mycall.support

import no.mellalin.mclib.main.support.Request2
import no.fennerel.ocmc.mycall.terms.Page
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Callers read the bodies through bodyOrThrow, which turns a failure or a missing body into an error.
 */
interface MyCallService {
	@POST("api/mcuser/{userId}/redeemVoucher")
	suspend fun redeemVoucher(
		@Path("userId") userId: String,
		@Body payload: Request2.Voucher
	): Response<Voucher>

	@GET("api/cms/phrase/getSingePhrase")
	suspend fun getSinglePhrase(
		@Query("page") page: String,
		@Query("phrase") phrase: String,
		@Query("languageId") languageId: String
	): Response<PhrasesForPage2>

	/**
	 * The leading slash makes Retrofit resolve this path from the base URL's host, dropping any
	 * path in the base URL, unlike the two relative paths above.
	 */
	@GET("/api/cms/page/getPagesByCategory")
	suspend fun getTerms(
		@Query("categoryId") categoryId: String,
		@Query("languageId") languageId: String
	): Response<List<Page>>
}
