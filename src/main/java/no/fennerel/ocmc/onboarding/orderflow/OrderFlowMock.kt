/*
 * Stands in for the order backend: each call suspends for a fixed time to mimic network latency,
 * then returns canned data. It picks the phone number type from the number's first digit and
 * validates orders with OrderFlowHelper.
 */
package no.fennerel.ocmc.onboarding.orderflow

import java.util.Date
import kotlinx.coroutines.delay
import no.fennerel.ocmc.common.addingDays
import no.fennerel.ocmc.onboarding.PhoneNumber
import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.User
import no.fennerel.ocmc.onboarding.orderflow.util.OrderFlowHelper

class OrderFlowMock : OrderFlow {
    override suspend fun getPhoneNumberType(phoneNumber: PhoneNumber): PhoneNumberType {
        delay(1100L)
        // Only the first character decides: "41234567" gives Mixit, and a number starting with 0,
        // 7, 8 or 9 falls to the else branch, which is also Mixit.
        return with(phoneNumber.value) {
            when {
                startsWith("1") -> PhoneNumberType.NotActivated()
                startsWith("2") -> PhoneNumberType.Porting()
                // The pending porting date is always ten days after the current time.
                startsWith("3") -> PhoneNumberType.PortingPending(addingDays(Date(), 10))
                startsWith("4") -> PhoneNumberType.Mixit()
                startsWith("5") -> PhoneNumberType.MyCallPrepaid()
                startsWith("6") -> PhoneNumberType.MyCallPostpaid()
                else -> PhoneNumberType.Mixit()
            }
        }
    }

    override suspend fun getNewNumbers(): List<String> {
        delay(700L)
        // Always the same five numbers, in this order.
        return listOf("12345678", "23456789", "34567890", "45671234", "87654321")
    }

    override suspend fun startOrder(
        user: User,
        orderType: OrderType,
    ): PurchaseResponse {
        delay(1500L)
        // Each order type maps to one OrderFlowHelper check; anything it throws propagates, and
        // only a passing check reaches Success.
        when (orderType) {
            OrderType.NEW_NUMBER -> OrderFlowHelper.validateUserForNewNumberOrPort(
                user = user, isPorting = false
            )
            OrderType.NOT_ACTIVATED -> OrderFlowHelper.validateRegisterStartpackage(
                user = user,
            )
            OrderType.PORTING -> OrderFlowHelper.validateUserForNewNumberOrPort(
                user = user, isPorting = true
            )
        }
        return PurchaseResponse.Success()
    }
}
