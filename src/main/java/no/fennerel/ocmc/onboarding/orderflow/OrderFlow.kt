/*
 * Order contract for onboarding: classify a phone number, list new numbers, and start an order of
 * a given OrderType. OrderFlowMock and MockHybridOrderFlow implement it.
 */
package no.fennerel.ocmc.onboarding.orderflow

import no.fennerel.ocmc.network.util.ResponseException
import no.fennerel.ocmc.onboarding.PhoneNumber
import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.User
import no.fennerel.ocmc.onboarding.orderflow.util.PhoneNumberError

interface OrderFlow {
    @Throws(PhoneNumberError::class, ResponseException::class)
    suspend fun getPhoneNumberType(phoneNumber: PhoneNumber): PhoneNumberType

    @Throws(ResponseException::class)
    suspend fun getNewNumbers(): List<String>

    @Throws(OrderFlowError::class, IllegalStateException::class, ResponseException::class)
    suspend fun startOrder(
        user: User,
        orderType: OrderType,
    ): PurchaseResponse
}
