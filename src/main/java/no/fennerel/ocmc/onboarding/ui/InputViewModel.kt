/*
 * Holds the onboarding state for one session: the User being filled in and the PhoneNumberType
 * that classifies its number. Network work goes through flow objects created on demand. Setters
 * and create/validate helpers fill user from screen input. setPhoneNumberAndType asks the order
 * flow to classify the number, and that type then decides the login parameters, navigation
 * targets, the order type sent by acceptAndCommitOrder and the porting date shown. Order and promo
 * services are rebuilt from Network.configuration on each call, and each auth call needs
 * user.phoneNumber set first.
 */
package no.fennerel.ocmc.onboarding.ui

import androidx.lifecycle.ViewModel

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import no.mellalin.mclib.main.support.Resource
import no.fennerel.ocmc.common.DateHelper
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
import no.fennerel.ocmc.onboarding.EmailAddress
import no.fennerel.ocmc.onboarding.Language
import no.fennerel.ocmc.onboarding.NationalIdentityNumber
import no.fennerel.ocmc.onboarding.PhoneNumber
import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.PortingDate
import no.fennerel.ocmc.onboarding.R
import no.fennerel.ocmc.onboarding.User
import no.fennerel.ocmc.onboarding.orderflow.AuthFlow
import no.fennerel.ocmc.onboarding.orderflow.AuthFlowImpl
import no.fennerel.ocmc.onboarding.orderflow.ConvertCustomerError
import no.fennerel.ocmc.onboarding.orderflow.LoginType
import no.fennerel.ocmc.onboarding.orderflow.MixitStatus
import no.fennerel.ocmc.onboarding.orderflow.OrderFlow
import no.fennerel.ocmc.onboarding.orderflow.OrderFlowImpl
import no.fennerel.ocmc.onboarding.orderflow.OrderFlowService
import no.fennerel.ocmc.onboarding.orderflow.OrderType
import no.fennerel.ocmc.onboarding.orderflow.PromoApiService
import no.fennerel.ocmc.onboarding.orderflow.PromoError
import no.fennerel.ocmc.onboarding.orderflow.PromoFlow
import no.fennerel.ocmc.onboarding.orderflow.PromoFlowImpl
import no.fennerel.ocmc.onboarding.orderflow.PromoResponse
import no.fennerel.ocmc.onboarding.orderflow.PromoStatusCode
import no.fennerel.ocmc.onboarding.orderflow.PurchaseResponse
import no.fennerel.ocmc.onboarding.orderflow.util.InputValidation
import no.fennerel.ocmc.onboarding.orderflow.util.PortingDateHelper

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

class InputViewModel : ViewModel() {

    /**
     * Filled in screen by screen through the update and setter methods; acceptAndCommitOrder sends
     * this whole object to the order flow, and redeemPromoCode reads its promoCode.
     */
    var user: User = User()
    /**
     * Starts as NewNumber, so getOrderType yields NEW_NUMBER before any lookup; replaced by
     * setPhoneNumberAndType with the server's classification and reset by setNewPhoneNumber.
     */
    var phoneNumberType: PhoneNumberType = PhoneNumberType.NewNumber()
    var offerErrors: Map<String, String>? = null

    /** Initial state, set user.phoneNumber and start of flow */
    fun setNewPhoneNumber(inputPhoneNumber: PhoneNumber) {
        user.phoneNumber = inputPhoneNumber
        phoneNumberType = PhoneNumberType.NewNumber() // Default start
    }

    suspend fun setPhoneNumberAndType(inputPhoneNumber: PhoneNumber?) {
        // Expects a non-null number: the number is stored first, and with null the let yields null
        // and the !! throws NullPointerException.
        user.phoneNumber = inputPhoneNumber
        phoneNumberType = inputPhoneNumber?.let {
            // Network round trip through a freshly built order flow; the returned type replaces
            // the current one and so changes later navigation, login and order type.
            getOrderFlow().getPhoneNumberType(it)
        }!!
    }

    suspend fun getNewPhoneNumbers(): List<String> {
        return getOrderFlow().getNewNumbers()
    }

    suspend fun requestOneTimeCode(): Boolean {
        // Reads the stored number rather than a parameter, so updatePhoneNumber or a setter must
        // run first; otherwise error() throws IllegalStateException with this message before any
        // network call.
        return getAuthFlow().sendCode(user.phoneNumber?.value ?: error("Phone number is missing"))
    }

    suspend fun forgotPassword(): Boolean {
        return getAuthFlow().forgotPassword(user.phoneNumber?.value ?: error("Phone number is missing"))
    }

    suspend fun authenticateWithPassword(
        password: String?,
    ): LoggedInType {
        // Password login sends an empty SMS code, and a null password becomes an empty string
        // rather than failing here, so rejection is left to the auth flow.
        return getAuthFlow().login(
            username = user.phoneNumber?.value ?: error("Phone number is missing"),
            smsCode = "",
            password = password.orEmpty(),
            loginType = LoginType.PASSWORD,
            phoneNumberType = phoneNumberType
        )
    }

    suspend fun authenticateWithOtp(
        smsCode: String?,
        password: String?,
    ): LoggedInType {
        // Both values are sent with nulls turned into empty strings, together with the current
        // phoneNumberType, so setPhoneNumberAndType should have run before this call.
        return getAuthFlow().login(
            username = user.phoneNumber?.value ?: error("Phone number is missing"),
            smsCode = smsCode.orEmpty(),
            password = password.orEmpty(),
            loginType = LoginType.SMS_CODE,
            phoneNumberType = phoneNumberType
        )
    }

    /**
     * Declares ConvertCustomerError for Java callers; that error comes from the auth flow, while a
     * missing number still throws IllegalStateException.
     */
    @Throws(ConvertCustomerError::class)
    suspend fun convertCustomer(): MixitStatus {
        return getAuthFlow()
            .convertCustomerToMixit(user.phoneNumber?.value ?: error("Phone number is missing"))
    }

    // A fresh client is built per call; MyCall and OneCall differ in token handling, headers and date parsing
    fun getPromoFlow(): PromoFlow {
        // Both branches read Network.configuration at call time, so a changed brand, base URL or
        // logger takes effect on the next call. Interceptors run in the order added, so the
        // logger, added last, sees the request after the token and header interceptors have
        // handled it.
        val service: PromoApiService = when (Network.configuration.brand) {
            Brand.MyCall -> {
                val configuration = Network.configuration
                val builder = OkHttpClient.Builder()
                // The promo client passes false here, while getOrderFlow passes true; the same
                // pairing holds for OCTokenInterceptor in the other branch.
                builder.addInterceptor(MCTokenInterceptor(false))
                builder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
                builder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
                val logger = Network.configuration.logger
                if (logger != null) {
                    val interceptor = HttpLoggingInterceptor(logger)
                    interceptor.level = HttpLoggingInterceptor.Level.BODY
                    builder.addInterceptor(interceptor)
                }
                val client = builder.build()
                val moshiBuilder = Moshi.Builder()
                // Moshi asks adapters in the order added, with addLast ones after all others:
                // configuration adapters first, then NorwegianDateTimeAdapter (added after the
                // addLast call but still ahead of it), then the reflective
                // KotlinJsonAdapterFactory as fallback.
                configuration.adapters?.forEach { moshiBuilder.add(it) }
                val moshi = moshiBuilder.addLast(KotlinJsonAdapterFactory())
                    .add(NorwegianDateTimeAdapter()).build()
                Retrofit.Builder().baseUrl(configuration.baseURL).client(client)
                    .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient()).build()
                    .create(PromoApiService::class.java)
            }
            else -> {
                val configuration = Network.configuration
                val builder = OkHttpClient.Builder()
                builder.addInterceptor(OCTokenInterceptor(false))
                builder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
                // OneCall requests also get the version header and pass through
                // BrokenApiFixInterceptor; both are added before the logger, so they run on the
                // request ahead of it.
                builder.addInterceptor(OCHeaderInterceptor("v2"))
                builder.addInterceptor(BrokenApiFixInterceptor())
                builder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
                val logger = Network.configuration.logger
                if (logger != null) {
                    val interceptor = HttpLoggingInterceptor(logger)
                    interceptor.level = HttpLoggingInterceptor.Level.BODY
                    builder.addInterceptor(interceptor)
                }
                val client = builder.build()
                val moshiBuilder = Moshi.Builder()
                configuration.adapters?.forEach { moshiBuilder.add(it) }
                // Resulting lookup order: configuration adapters, ObjectAsListJsonAdapterFactory,
                // OneCallDateTimeAdapter, and only then KotlinJsonAdapterFactory, because of
                // addLast.
                val moshi = moshiBuilder.add(ObjectAsListJsonAdapterFactory())
                    .addLast(KotlinJsonAdapterFactory()).add(OneCallDateTimeAdapter())
                    .build()
                Retrofit.Builder().baseUrl(configuration.baseURL).client(client)
                    .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient()).build()
                    .create(PromoApiService::class.java)
            }
        }
        return PromoFlowImpl(service)
    }

    /**
     * Builds the client and JSON setup per brand the same way as getPromoFlow, but creates
     * OrderFlowService and passes true to the token interceptor; keep the two functions in step
     * when changing either one.
     */
    fun getOrderFlow() : OrderFlow {
        val orderFlowService : OrderFlowService= when(Network.configuration.brand) {
            Brand.MyCall -> {
                val configuration = Network.configuration
                val builder = OkHttpClient.Builder()
                builder.addInterceptor(MCTokenInterceptor(true))
                builder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
                builder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
                val logger = Network.configuration.logger
                if (logger != null) {
                    val interceptor = HttpLoggingInterceptor(logger)
                    interceptor.level = HttpLoggingInterceptor.Level.BODY
                    builder.addInterceptor(interceptor)
                }
                val client = builder.build()
                val moshiBuilder = Moshi.Builder()
                configuration.adapters?.forEach { moshiBuilder.add(it) }
                val moshi = moshiBuilder.addLast(KotlinJsonAdapterFactory())
                    .add(NorwegianDateTimeAdapter()).build()
                Retrofit.Builder().baseUrl(configuration.baseURL).client(client)
                    .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient()).build()
                    .create(OrderFlowService::class.java)
            }
            else -> {
                val configuration = Network.configuration
                val builder = OkHttpClient.Builder()
                builder.addInterceptor(OCTokenInterceptor(true))
                builder.addInterceptor(CommonHeaderInterceptor(configuration.channel, configuration.appVersion))
                builder.addInterceptor(OCHeaderInterceptor("v2"))
                builder.addInterceptor(BrokenApiFixInterceptor())
                builder.connectTimeout(NetConfig.connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(NetConfig.writeTimeout, TimeUnit.SECONDS)
                    .readTimeout(NetConfig.readTimeout, TimeUnit.SECONDS)
                val logger = Network.configuration.logger
                if (logger != null) {
                    val interceptor = HttpLoggingInterceptor(logger)
                    interceptor.level = HttpLoggingInterceptor.Level.BODY
                    builder.addInterceptor(interceptor)
                }
                val client = builder.build()
                val moshiBuilder = Moshi.Builder()
                configuration.adapters?.forEach { moshiBuilder.add(it) }
                val moshi = moshiBuilder.add(ObjectAsListJsonAdapterFactory())
                    .addLast(KotlinJsonAdapterFactory()).add(OneCallDateTimeAdapter())
                    .build()
                Retrofit.Builder().baseUrl(configuration.baseURL).client(client)
                    .addConverterFactory(MoshiMCConverterFactory.create(moshi).asLenient()).build()
                    .create(OrderFlowService::class.java)
            }
        }
        return OrderFlowImpl(orderFlowService)
    }

    /**
     * Nothing is cached here between auth calls: each call gets a new AuthFlowImpl.
     */
    fun getAuthFlow(): AuthFlow = AuthFlowImpl()

    fun getPortingPendingDateFormatted(): String? {
        // Copied to a local val so the smart cast to PortingPending works on the mutable property.
        val type = phoneNumberType
        val targetDate = when (type) {
            is PhoneNumberType.PortingPending -> type.activeFrom
            else -> return null
        }
        // Null both for any type other than PortingPending and when activeFrom is null.
        return targetDate?.let { DateHelper.formattedDateString(it) }
    }

    /**
     * One formatted string per date from PortingDateHelper, in the order it returns them.
     */
    fun getPortingDatesFormatted(): List<String> = PortingDateHelper.allAvailableDates().map {
        DateHelper.formattedDateString(it)
    }

    // ---------- Validation and inputs ----------

    fun removeCountryCode(phoneNumberInput: String): String {
        // removePrefix strips the prefix only when the input starts with it; any other input comes
        // back unchanged.
        return phoneNumberInput.removePrefix(norwegianCountryCodePrefix)
    }

    fun isValidPromoCode(input: String): Boolean {
        return InputValidation.isValidPromoCode(input)
    }

    fun isValidNationalIdNumber(input: String): Boolean {
        return InputValidation.isValidSSN(input)
    }

    fun isValidPhoneNumber(input: String): Boolean {
        // Stripping first lets the same number pass with or without the country prefix.
        return InputValidation.isPhoneNumberValid(removeCountryCode(input))
    }

    fun isValidFirstName(input: String): Boolean {
        return InputValidation.isValidPersonName(input)
    }
    fun isValidLastName(input: String): Boolean {
        return InputValidation.isValidPersonName(input)
    }
    fun isValidEmail(input: String): Boolean {
        return InputValidation.isEmailValid(input)
    }
    fun isValidSimNumber(input: String): Boolean {
        // Length check only: any 20 characters pass, digits or not.
        return input.length == 20
    }
    fun isValidPassword(input: String): Boolean {
        // At least minimumCharactersInPassword characters; the content is not checked.
        return input.length >= minimumCharactersInPassword
    }
    fun isValidOtp(input: String): Boolean {
        // Exact length match against numberOfCharactersInOtp; shorter or longer codes fail, and
        // the characters themselves are not checked.
        return input.length == numberOfCharactersInOtp
    }

    fun createPhoneNumber(spec: String): PhoneNumber {
        // No validation happens here, so run isValidPhoneNumber on the same input before creating
        // or storing the number.
        return PhoneNumber(removeCountryCode(spec))
    }

    fun updatePhoneNumber(spec: String) {
        // Replaces the stored number without reclassifying it, so phoneNumberType keeps whatever
        // it was until setPhoneNumberAndType or setNewPhoneNumber runs.
        user.phoneNumber = createPhoneNumber(spec)
    }

    fun createNationalIdentityNumber(spec: String): NationalIdentityNumber {
        return NationalIdentityNumber(spec)
    }

    fun createEmailAddress(spec: String): EmailAddress {
        return EmailAddress(spec)
    }

    fun createPortingDate(spec: String): PortingDate {
        return PortingDate(spec)
    }

    fun createLanguage(spec: String): Language {
        return Language(spec)
    }

    // ---------- Navigation ----------

    fun nextTargetResId(currentScreen: InputScreen? = null): Int {
        // The next screen depends on the current phoneNumberType, so that type must be settled
        // before navigating; a null currentScreen is passed on to FlowGraph as is.
        return FlowGraph.nextTargetResId(phoneNumberType, currentScreen)
    }

    // ---------- Register/Update ----------

    fun getOrderType(): OrderType? {
        // PortingPending and any other type map to null, which makes acceptAndCommitOrder return
        // null without a network call.
        return when (phoneNumberType) {
            is PhoneNumberType.NewNumber -> {
                OrderType.NEW_NUMBER
            }
            is PhoneNumberType.NotActivated -> {
                OrderType.NOT_ACTIVATED
            }
            is PhoneNumberType.Porting -> {
                OrderType.PORTING
            }
            else -> null
        }
    }

    suspend fun acceptAndCommitOrder(): PurchaseResponse? {
        val orderType = getOrderType() ?: return null
        // Sends the whole user object; the result is whatever the order flow returns.
        return getOrderFlow().startOrder(user, orderType)
    }

    suspend fun redeemPromoCode(): Resource<PromoResponse> {
        return kotlin.runCatching {
            // Thrown inside runCatching, so a missing code ends as Resource.Failure rather than an
            // exception reaching the caller.
            val promoCode = user.promoCode ?: error("No local promo code found")

            // The promo code is reported to analytics before it is redeemed
            TrackerHolder.tracker?.track("promoCode", promoCode)

            val response = getPromoFlow().redeemPromoCode(promoCode)

            // Resolved for every status, but only used on the error path below.
            val description = response.statusCode.descriptionFor()

            // Only activated counts as success; every other status becomes PromoError.InvalidCode,
            // for example codeExpired carries R.string.error_promo_expired plus the offerId and
            // activePromoCode from the response.
            when (response.statusCode) {
                PromoStatusCode.activated -> {
                    return@runCatching response
                }
                else -> {
                    throw PromoError.InvalidCode(
                        descriptionId = description,
                        offerId = response.offerId,
                        activePromoCode = response.activePromoCode
                    )
                }
            }
        }.fold(onSuccess = { response ->
            Resource.Success(response)
        }, onFailure = { exception ->
            Resource.Failure(exception)
        })
    }

    /**
     * With no else branch, this when compiles only while it covers every PromoStatusCode, so a new
     * status needs a branch here; unhandledError, unknownCustomer and other share one generic
     * message.
     */
    private fun PromoStatusCode.descriptionFor(): Int = when (this) {
        PromoStatusCode.activated -> R.string.activate_success
        PromoStatusCode.unhandledError -> R.string.error_promo_better_generic
        PromoStatusCode.alreadyActive -> R.string.error_promo_already_used
        PromoStatusCode.betterPromoCodeActive -> R.string.error_promo_better_active
        PromoStatusCode.codeExpired -> R.string.error_promo_expired
        PromoStatusCode.codeNotActiveYet, PromoStatusCode.invalidPromotionCode -> R.string.error_promo_invalid
        PromoStatusCode.equivalentActive -> R.string.error_promo_equivalent
        PromoStatusCode.unknownCustomer -> R.string.error_promo_better_generic
        PromoStatusCode.other -> R.string.error_promo_better_generic
    }
}
