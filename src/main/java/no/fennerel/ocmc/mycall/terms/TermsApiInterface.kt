/*
 * Retrofit call that fetches a category's pages in one language; the raw Response keeps the HTTP
 * status visible.
 */
package no.fennerel.ocmc.mycall.terms

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface TermsApiInterface {
    @GET("/api/cms/page/getPagesByCategory")
    suspend fun getTerms(@Query("categoryId") categoryId:String, @Query("languageId") languageId: String) : Response<List<Page>>

}
