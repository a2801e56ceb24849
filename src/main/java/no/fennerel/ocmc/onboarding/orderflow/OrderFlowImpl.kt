/*
 * Runs the onboarding order flow against OrderFlowService: it checks a number's type, fetches new
 * numbers and places new-number, porting or start-package orders. startOrder picks a path by order
 * type. New-number and porting orders go through create, validate, confirm and validate, then
 * either return for payment or poll the order status. One session id, held in the companion
 * object, is sent with new-number lookups, order payloads, confirmation and polling, so these
 * calls stay tied together only while that id is unchanged. Rejections surface as OrderFlowError
 * exceptions.
 */
package no.fennerel.ocmc.onboarding.orderflow

import java.util.UUID

import kotlinx.coroutines.delay

import no.fennerel.ocmc.network.util.IpAddress
import no.fennerel.ocmc.network.util.bodyOrThrow
import no.fennerel.ocmc.onboarding.PhoneNumber
import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.User
import no.fennerel.ocmc.onboarding.orderflow.util.OrderFlowHelper
import no.fennerel.ocmc.onboarding.orderflow.util.PhoneNumberStatusHelper
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.models.PaymentProductType

class OrderFlowImpl(
    private val service: OrderFlowService
) : OrderFlow {

    /**
     * Creates the id lazily on first use and returns the same one afterwards. The !! holds because
     * the shared field is set just above whenever it is null.
     */
    private fun getSessionId(): String {
        if (internalSessionId == null) {
            internalSessionId = UUID.randomUUID().toString()
        }
        return internalSessionId!!
    }

    override suspend fun getPhoneNumberType(phoneNumber: PhoneNumber): PhoneNumberType {
        val response = service.validatePrepaidNumber(phoneNumber.value)
        return PhoneNumberStatusHelper.check(response.bodyOrThrow())
    }

    override suspend fun getNewNumbers(): List<String> {
        // Replaces any earlier session id, so the numbers offered and the order placed afterwards
        // run under a fresh id.
        internalSessionId = UUID.randomUUID().toString()
        return service.getNewNumbers(getSessionId()).bodyOrThrow().map { it.MSISDN }
    }

    override suspend fun startOrder(user: User, orderType: OrderType): PurchaseResponse = when(orderType) {
        OrderType.NEW_NUMBER -> performNewNumberOrPortTransaction(user, false)
        OrderType.NOT_ACTIVATED -> performRegisterStartPackage(user)
        OrderType.PORTING -> performNewNumberOrPortTransaction(user, true)
    }

    private suspend fun performRegisterStartPackage(user: User): PurchaseResponse {
        OrderFlowHelper.validateRegisterStartpackage(user)
        val payload = Request.RegisterStartPackage.fromUser(user)
        val response = service.registerStartpackage(payload).bodyOrThrow()
        // Status "4" maps to DsfFailed, and any other status besides "0" maps to General.
        if (response.MSR_STATUS == "4") { throw OrderFlowError.DsfFailed }
        if (response.MSR_STATUS != "0") { throw OrderFlowError.General }
        return PurchaseResponse.Success()
    }

    private suspend fun performNewNumberOrPortTransaction(user: User, isPorting: Boolean): PurchaseResponse {
        OrderFlowHelper.validateUserForNewNumberOrPort(user, isPorting)
        val createdOrder = createPurchaseOrder(user, isPorting)
        val purchaseOrder = confirmPurchaseOrder(createdOrder)
        // Any value other than "0" means payment is needed. A new-number order hands its id back
        // for payment, while a porting order is polled anyway.
        if (purchaseOrder.PAYMENT_REQUIRED != "0") {
            if (isPorting) {
                return checkOrderStatus(purchaseOrder.PURCHASE_ORDER_ID, getSessionId())
            } else {
                return PurchaseResponse.RequiresPayment(purchaseOrder.PURCHASE_ORDER_ID)
            }
        }
        return checkOrderStatus(purchaseOrder.PURCHASE_ORDER_ID, getSessionId())
    }

    private suspend fun createPurchaseOrder(user: User, isPorting: Boolean): ResponseModel.CreatePurchaseOrder {
        val payload = getCreatePurchaseOrderPayload(user, isPorting)
        val response = service.createPurchaseOrder(payload).bodyOrThrow()
        validateCreatePurchaseOrder(payload, response)
        return response
    }

    private suspend fun confirmPurchaseOrder(createPurchaseOrderResponse: ResponseModel.CreatePurchaseOrder): ResponseModel.CreatePurchaseOrder {
        val payload: Request.ConfirmPurchaseOrder = Request.ConfirmPurchaseOrder(createPurchaseOrderResponse.PURCHASE_ORDER_ID, getSessionId())
        val response = service.confirmPurchaseOrder(payload).bodyOrThrow()
        validateConfirmPurchaseOrder(response)
        return response
    }

    // Polls the order every 4 seconds until it completes or fails; reports it as pending once the retries run out.
    private suspend fun checkOrderStatus(purchaseOrderId: String, sessionId: String, retries: Int = 0): PurchaseResponse {
        val response = service.checkOrderCompleted(purchaseOrderId, sessionId).bodyOrThrow()
        // Statuses "5" and "60" end the flow as failed, and "0" or "1" as success. Any other
        // status keeps polling.
        if (response.PURCHASE_ORDER_STATUS == "5" || response.PURCHASE_ORDER_STATUS == "60") {
            throw OrderFlowError.Failed
        }
        if (response.PURCHASE_ORDER_STATUS == "0" || response.PURCHASE_ORDER_STATUS == "1") {
            return PurchaseResponse.Success()
        }
        // Retries start at 0, so the status is fetched up to six times with five 4-second waits,
        // about 20 seconds in all, before Pending is returned.
        if (retries > 4) {
            return PurchaseResponse.Pending()
        }
        delay(4000L)
        return checkOrderStatus(purchaseOrderId, sessionId, retries + 1)
    }

    /**
     * Both branches stamp the payload with the shared session id and the device IP address.
     */
    private fun getCreatePurchaseOrderPayload(user: User, isPorting: Boolean): Request.CreatePurchaseOrder = if (isPorting) {
        OrderFlowHelper.createPurchaseOrderPorting(user, getSessionId(), IpAddress.getDeviceIpAddress())
    } else {
        OrderFlowHelper.createPurchaseOrderNewNumber(user, getSessionId(), IpAddress.getDeviceIpAddress())
    }

    private fun generatePurchaseProducts(): List<PaymentProduct> {
        return listOf(PaymentProduct("200", null, PaymentProductType.MIXIT, "Mixit", null, 0.0))
    }

    private fun validateConfirmPurchaseOrder(response: ResponseModel.CreatePurchaseOrder) {
        // With no STATUS the response passes unchecked, even if ORDER_IN_ERROR is set. A
        // non-numeric STATUS makes toInt throw NumberFormatException.
        val status = response.STATUS ?: return
        when {
            status.toInt() > 0 -> throw OrderFlowError.Failed
            response.ORDER_IN_ERROR == "1" -> throw OrderFlowError.Failed
        }
    }

    private fun validateCreatePurchaseOrder(payload: Request.CreatePurchaseOrder, response: ResponseModel.CreatePurchaseOrder) {
        // Branches are tried top to bottom, so their order decides the error. For ORDER_IN_ERROR
        // "1", a CHECK_STATUS of "0" wins over the prepaid test. Example: STATUS "0",
        // ORDER_IN_ERROR "1", CHECK_STATUS "2" and a PREPAID payment give DsfFailed; the same
        // response with another payment type gives ExperianFailed.
        when {
            response.STATUS != null && response.STATUS != "0" -> throw OrderFlowError.Failed
            response.ORDER_IN_ERROR == "66" -> throw OrderFlowError.Duplicate
            response.ORDER_IN_ERROR == "67" -> throw OrderFlowError.DuplicateOrder
            response.ORDER_IN_ERROR == "68" -> throw OrderFlowError.NoAddress
            response.ORDER_IN_ERROR == "1" && response.CHECK_STATUS == "0" -> throw OrderFlowError.Failed
            response.ORDER_IN_ERROR == "1" && payload.PAYMENT.PAYMENT_TYPE == "PREPAID" -> throw OrderFlowError.DsfFailed
            response.ORDER_IN_ERROR == "1" -> throw OrderFlowError.ExperianFailed
        }
    }

    companion object {
        /**
         * Because it lives in the companion object, this id is shared by every OrderFlowImpl
         * instance rather than kept per flow.
         */
        private var internalSessionId: String? = null
    }
}
