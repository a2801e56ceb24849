/*
 * Wraps ApiInterface so that callers pass plain arguments and a callback. Each public method
 * builds the request body and adds a Bearer header from the token in NetworkStorage, the current
 * msisdn and a translated language code. It then hands the Call to NetworkExecutor, which reports
 * the result asynchronously. One Retrofit client, built when the object is constructed, stamps
 * shared app headers on every request and logs the traffic. The X-LANGUAGE header comes from the
 * device locale, read once at construction, while request bodies take Language.currentLanguage()
 * at call time.
 */
package no.fennerel.ocmcpayment.network

import com.google.gson.GsonBuilder
import no.fennerel.ocmc.mycall.terms.Config
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmcpayment.NewPaymentConfigurator
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.paymentservice.TicketRequest
import no.fennerel.ocmcpayment.util.Language
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

class ApiService {

    /**
     * Read once per ApiService instance, so a locale change made later is only picked up by a new
     * instance.
     */
    private val deviceLanguage = Locale.getDefault().language
    /**
     * Config's id for that locale. apiLanguageCode later translates it for the X-LANGUAGE header.
     */
    private val languageId = Config.getLanguageId(deviceLanguage)

    /**
     * Although this is lazy, it is built during construction, because the apiInterface initializer
     * below reads it. The base URL is therefore taken from Network.configuration at that moment.
     */
    private val retrofit by lazy {

        val builder = OkHttpClient.Builder()
        builder.readTimeout(60, TimeUnit.SECONDS)

        // Runs on every request. header() replaces any existing value with the same name, so these
        // values override headers set by callers or annotations. The method and body are copied
        // unchanged. Channel and app version are read per request, while X-Identity stays the same
        // UUID for the whole process.
        builder.addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(
                    request.newBuilder()
                            .header("X-AppVersion", "APP." + Network.configuration.channel + "/" + Network.configuration.appVersion)
                            .header("X-Platform", "Android")
                            .header("X-Source", "${Network.configuration.channel}APP")
                            .header("X-Channel", "APP")
                            .header("Content-type", "application/json")
                            .header("Accept", "application/json")
                            .header("X-Identity", IdentityGenerator.generate())
                            .method(request.method, request.body)
                            .build()
            )
        }

        // Added after the header interceptor, so logged requests include those headers. BODY level
        // logs full bodies, with the Authorization value masked.
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Authorization")
        builder.addInterceptor(interceptor)

        val client = builder.build()

        val baseURL = Network.configuration.baseURL

        // Gson reads and writes Date fields in this pattern, so a date in any other layout fails
        // to parse.
        val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()

        Retrofit.Builder().baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
    }

    private val apiInterface = retrofit.create(ApiInterface::class.java)

    /**
     * Maps Config's numeric language id to the API's two-letter code by string comparison: "2"
     * gives "no", "3" gives "pl" and "4" gives "ua". Anything else, including "1", falls back to
     * "en".
     */
    private fun apiLanguageCode(languageId: String) : String {
        return if (languageId == ApiLanguage.NORWEGIAN.languageCode) {
            ApiLanguageForPaaSe.NORWEGIAN.languageCode
        } else if (languageId == ApiLanguage.POLISH.languageCode) {
            ApiLanguageForPaaSe.POLISH.languageCode
        } else if (languageId == ApiLanguage.UKRAINIAN.languageCode) {
            ApiLanguageForPaaSe.UKRAINIAN.languageCode
        } else {
            ApiLanguageForPaaSe.ENGLISH.languageCode
        }
    }

    /**
     * The order body is built from the products and the optional purchase order id. The token is
     * read from NetworkStorage on each call, and a missing token leaves nothing after "Bearer ".
     */
    fun createOrder(products: List<PaymentProduct>, purchaseOrderId: Int?, accessToken: String, then: (ResponseResult<Response.Order>) -> Unit) {
        val orderRequest = Request.Order.createFromProducts(products, purchaseOrderId)
        val call = apiInterface.createOrder("Bearer ${NetworkStorage.getToken()?.accessToken.orEmpty()}", orderRequest, apiLanguageCode(languageId))
        NetworkExecutor.executeAsync(call, then)
    }

    fun getOrder(orderId: String, accessToken: String, then: (ResponseResult<Response.Order>) -> Unit) {
        // msisdn comes from the shared configurator and is omitted from the query when the
        // configuration or its msisdn is null.
        val call = apiInterface.getOrder("Bearer ${NetworkStorage.getToken()?.accessToken.orEmpty()}",
                orderId,
                NewPaymentConfigurator.shared.configuration?.msisdn,
                apiLanguageCode(languageId))
        NetworkExecutor.executeAsync(call, then)
    }

    fun getPaymentMethods(orderId: String, accessToken: String, then: (ResponseResult<List<Response.PaymentMethod>>) -> Unit) {
        val call = apiInterface.getPaymentMethods("Bearer ${NetworkStorage.getToken()?.accessToken.orEmpty()}",
                orderId,
                NewPaymentConfigurator.shared.configuration?.msisdn,
                apiLanguageCode(languageId))
        NetworkExecutor.executeAsync(call, then)
    }

    fun addCard(isMit: Boolean, then: (ResponseResult<Response.PaymentMethod>) -> Unit) {
        // The ticket carries isMit, the current short language code, three fixed URL strings and a
        // null last field.
        val ticketRequest = TicketRequest(isMit,
                Language.currentLanguage().toShortString,
                "https://payments.example/app/betaling/godkjent",
                "https://payments.example/app/betaling/avvist",
                "https://payments.example/app/betaling/avbrutt",
                null)
        val call = apiInterface.addCard("Bearer ${NetworkStorage.getToken()?.accessToken.orEmpty()}", ticketRequest, apiLanguageCode(languageId))
        NetworkExecutor.executeAsync(call, then)
    }

    fun selectPaymentMethod(orderId: String, index: Int, cof: Boolean, accessToken: String,
                            isVipps: Boolean, then: (ResponseResult<Response.PaymentMethod>) -> Unit) {
        // A Vipps request sends only the language and "INTENT" in the last field, leaving cof and
        // the URLs null. Any other method sends cof and the three URLs, with that last field null.
        val paymentMethod = if(isVipps) Request.PaymentMethod(null, Language.currentLanguage().toShortString,
            null, null, null, "INTENT")
            else Request.PaymentMethod(cof, Language.currentLanguage().toShortString,
            "https://payments.example/app/betaling/godkjent",
            "https://payments.example/app/betaling/avvist",
            "https://payments.example/app/betaling/avbrutt", null)
        val call = apiInterface.selectPaymentMethod("Bearer ${NetworkStorage.getToken()?.accessToken.orEmpty()}",
                orderId,
                index,
                paymentMethod,
                NewPaymentConfigurator.shared.configuration?.msisdn,
                apiLanguageCode(languageId)
        )
        NetworkExecutor.executeAsync(call, then)
    }

    /**
     * Ids in the form Config returns them. ENGLISH is never matched directly, because it is the
     * fallback.
     */
    private enum class ApiLanguage(val languageCode: String) {
        ENGLISH("1"),
        NORWEGIAN("2"),
        POLISH("3"),
        UKRAINIAN("4")
    }

    /**
     * The codes actually sent in the X-LANGUAGE header.
     */
    private enum class ApiLanguageForPaaSe(val languageCode: String) {
        ENGLISH("en"),
        NORWEGIAN("no"),
        POLISH("pl"),
        UKRAINIAN("ua")
    }
}
