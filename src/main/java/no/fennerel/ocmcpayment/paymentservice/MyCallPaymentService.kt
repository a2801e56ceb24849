/*
 * Runs a card or Vipps style checkout against the backend through callback chains. initiatePayment
 * creates an order, fetches its payment methods, and either hands them back when extra steps are
 * needed or selects the first method itself through completePayment. While the order is created,
 * the shared NewPaymentConfigurator configuration is rewritten with backend prices and may be
 * flagged as conflicting. validateOrder then polls the order until it leaves PROCESSING or FAILED,
 * or the retry limit is reached.
 */
package no.fennerel.ocmcpayment.paymentservice

import no.fennerel.ocmcpayment.NewPaymentConfiguration
import no.fennerel.ocmcpayment.NewPaymentConfigurator
import no.fennerel.ocmcpayment.models.PaymentMethod
import no.fennerel.ocmcpayment.models.PaymentMethodResponse
import no.fennerel.ocmcpayment.models.PaymentMethodType
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.models.PaymentProductType
import no.fennerel.ocmcpayment.models.PaymentResponse
import no.fennerel.ocmcpayment.models.ThirdPartyType
import no.fennerel.ocmcpayment.network.ApiService
import no.fennerel.ocmcpayment.network.Error
import no.fennerel.ocmcpayment.network.OrderStatus
import no.fennerel.ocmcpayment.network.Response
import no.fennerel.ocmcpayment.network.ResponseResult
import no.fennerel.ocmc.common.Delayer

class MyCallPaymentService : PaymentService {
    /**
     * One ApiService per instance; every request below goes through it.
     */
    private val apiService = ApiService()

    override fun initiatePayment(products: List<PaymentProduct>, purchaseOrderId: Int?, then: (result: ResponseResult<PaymentMethodResponse>) -> Unit) {
        // Each failure from either stage is passed to then unchanged, so the caller gets exactly
        // one callback per call.
        this.createOrderAndGetPaymentMethods(products, purchaseOrderId) { responseResult ->
            when (responseResult) {
                is ResponseResult.Success -> {
                    val paymentAndMethodInformation = responseResult.data
                    if (paymentAndMethodInformation.isAdditionalStepsRequired) {
                        // When more steps are needed, the caller gets the full method list and
                        // picks a method itself.
                        return@createOrderAndGetPaymentMethods then(ResponseResult.Success(paymentAndMethodInformation))
                    }
                    // first() throws if the backend returned no methods.
                    val method = paymentAndMethodInformation.paymentData.methods.first()

                    // The method is not saved for later use. On success the caller gets the method
                    // response rather than the PaymentResponse, so the redirect data is not passed
                    // on.
                    completePayment(paymentAndMethodInformation.paymentData.orderId, method, false) { innerResult ->
                        when (innerResult) {
                            is ResponseResult.Success -> {
                                then(ResponseResult.Success(paymentAndMethodInformation))
                            }
                            is ResponseResult.Failure -> {
                                then(ResponseResult.Failure(innerResult.error))
                            }
                        }
                    }
                }
                is ResponseResult.Failure -> {
                    then(ResponseResult.Failure(responseResult.error))
                }
            }
        }
    }

    private fun createOrderAndGetPaymentMethods(
        products: List<PaymentProduct>, purchaseOrderId: Int?,
        then: (ResponseResult<PaymentMethodResponse>) -> Unit
    ) {
        this.apiService.createOrder(products, purchaseOrderId, "") { responseResult ->
            when (responseResult) {
                is ResponseResult.Success -> {
                    // Runs before the methods request, so the shared configuration already holds
                    // backend prices when then fires.
                    handleNoProducts(products = responseResult.data.products)
                    this.apiService.getPaymentMethods(responseResult.data.orderId, "") { methodsResult ->
                        when (methodsResult) {
                            is ResponseResult.Success -> {
                                // The total uses the prices passed in, not the backend totals;
                                // products priced 199 and 99 give 298.
                                then(ResponseResult.Success(MyCallPaymentServiceHelper.fromResponse(methodsResult.data, responseResult.data.orderId, products.sumOf { it.price })))
                            }
                            is ResponseResult.Failure -> {
                                then(ResponseResult.Failure(methodsResult.error))
                            }
                        }
                    }
                }
                is ResponseResult.Failure -> {
                    then(ResponseResult.Failure(responseResult.error))
                }
            }
        }
    }

    private fun isProductsEmpty(): Boolean {
        // Treats a missing configuration or missing product list the same as an empty one.
        return NewPaymentConfigurator.shared.configuration?.products?.isEmpty() ?: true
    }

    private fun handleNoProducts(products: List<Response.Product>) {
        if (isProductsEmpty()) {
            // With no client products, the backend order lines become the product list, using each
            // line's name as title and its total as price.
            val formattedProducts = products.map {
                PaymentProduct(
                    productId = "",
                    productOptionId = null,
                    type = PaymentProductType.NEW_NUMBER,
                    title = it.productName,
                    subtitle = null,
                    price = it.total,
                )
            }
            // Replaces the whole configuration, carrying over only purchaseOrderId and msisdn.
            NewPaymentConfigurator.shared.configuration =
                NewPaymentConfiguration.productsAndPurchaseOrderIdConfiguration(
                    products = formattedProducts,
                    NewPaymentConfigurator.shared.configuration?.purchaseOrderId,
                    NewPaymentConfigurator.shared.configuration?.msisdn
                )
            return
        }

        // Here isProductsEmpty was false, so products is non-null and this return is not reached
        // in practice.
        val currentProducts = NewPaymentConfigurator.shared.configuration?.products ?: return

        val mappedProducts = currentProducts.map {
            // Backend ids are compared as strings against the client ids, so backend productId 42
            // matches client "42". Two null option ids also count as a match.
            val productMatchingId = products.firstOrNull { product -> product.productId?.toString() == it.productId && product.productOptionId?.toString() == it.productOptionId }
            // Products with no backend match keep the client price.
            val priceFromBackend = productMatchingId?.total ?: it.price
            PaymentProduct(
                productId = it.productId,
                productOptionId = it.productOptionId,
                type = it.type,
                title = it.title,
                subtitle = it.subtitle,
                price = priceFromBackend
            )
        }

        // Assigned before the conflict check, so hasConflict is set on this new configuration.
        NewPaymentConfigurator.shared.configuration =
            NewPaymentConfiguration.productsAndPurchaseOrderIdConfiguration(
                products = mappedProducts,
                NewPaymentConfigurator.shared.configuration?.purchaseOrderId,
                NewPaymentConfigurator.shared.configuration?.msisdn
            )
        // Flag a conflict when the client's total differs from the backend's total
        val clientSumTotal = currentProducts.sumOf { it.price }
        // The client sum uses the prices from before the mapping. Client 199 + 99 = 298 against a
        // backend 298 is no conflict; against 299 it is. The flag is only ever set to true here,
        // never cleared.
        val productsSum = products.sumOf { it.total }
        if (clientSumTotal != productsSum) {
            NewPaymentConfigurator.shared.configuration?.hasConflict = true
        }
    }

    override fun completePayment(orderId: String, paymentMethod: PaymentMethod, saveForLaterUse: Boolean, then: (result: ResponseResult<PaymentResponse>) -> Unit) {
        this.apiService.selectPaymentMethod(
            orderId = orderId, index = paymentMethod.index, cof =  saveForLaterUse, accessToken = "", isVipps = paymentMethod.type == PaymentMethodType.VIPPS, then = { responseResult ->
            when (responseResult) {
                is ResponseResult.Success -> {
                    // Method types that can finish without a redirect when the backend returns no
                    // parameters.
                    val noRedirect = listOf(PaymentMethodType.UNKNOWN, PaymentMethodType.BALANCE, PaymentMethodType.SAVED_CARD)
                    val response = responseResult.data
                    // A SAVED_CARD with null or empty params finishes here. A VIPPS payment, or
                    // any response with params, needs further steps.
                    val shouldFinishPayment: Boolean = (response.params.isNullOrEmpty() && noRedirect.contains(paymentMethod.type))
                    then(ResponseResult.Success(PaymentResponse(
                        url = response.url,
                        rawData = response.params?.mapNotNull { (key, value) -> if (value == null) null else Pair(key, value) }?.toMap(),
                        type = thirdPartyTypeFromType(response.type),
                        isAdditionalStepsRequired = !shouldFinishPayment
                    )))
                }
                is ResponseResult.Failure -> {
                    // An Accepted error means the backend took the payment outright, so it is
                    // reported as a finished success with no URL or data.
                    when (responseResult.error) {
                        is Error.Accepted -> {
                            then(ResponseResult.Success(PaymentResponse(
                                null,
                                null,
                                ThirdPartyType.UNKNOWN,
                                isAdditionalStepsRequired =  false
                            )))
                        }
                        is Error.PaymentRequired -> {
                            then(ResponseResult.Failure(responseResult.error))
                        }
                        else -> {
                            then(ResponseResult.Failure(responseResult.error))
                        }
                    }
                }
            }
        })
    }

    /**
     * Any type string other than "VIPPS" maps to CARD_PAYMENT.
     */
    private fun thirdPartyTypeFromType(type: String): ThirdPartyType {
        return when (type) {
            "VIPPS" -> ThirdPartyType.VIPPS
            else -> ThirdPartyType.CARD_PAYMENT
        }
    }

    /**
     * Call with numberOfRetries at 0. Each pass fetches the order once.
     */
    override fun validateOrder(orderId: String, numberOfRetries: Int, then: (result: ResponseResult<Response.Order>) -> Unit) {
        this.apiService.getOrder(orderId, "") {
            when (it) {
                is ResponseResult.Success -> {
                    when(it.data.orderStatus) {
                        OrderStatus.PROCESSING, OrderStatus.FAILED -> {
                            // Once five retries have been made (six fetches in all), the last
                            // order is returned as Success even if it is still PROCESSING or
                            // FAILED. The caller must therefore check orderStatus itself.
                            if (numberOfRetries >= 5) {
                                then(ResponseResult.Success(it.data))
                                return@getOrder
                            }
                            // Waits through Delayer, then fetches again with the count raised by
                            // one. The same then is passed along, so it fires only once, at the
                            // end of the chain.
                            Delayer.delay(2) {
                                validateOrder(orderId, numberOfRetries + 1, then)
                            }
                        }
                        else -> {
                            // Every other status ends polling at once.
                            then(ResponseResult.Success(it.data))
                        }
                    }
                }
                is ResponseResult.Failure -> {
                    // Request failures are not retried and stop the polling.
                    then(ResponseResult.Failure(it.error))
                }
            }
        }
    }
}
