/*
 * Exercises the order-flow client by hand against the configured backend and prints each result to
 * standard output. getOrderFlow picks a Retrofit builder by brand and wraps the resulting
 * OrderFlowService in OrderFlowImpl. Each network test gets its own instance from it.
 * testOrderFlow runs only the porting-date check, and that check is synchronous. The network tests
 * launch coroutines on GlobalScope with the IO dispatcher, so they return before their calls
 * finish and report failures by printing rather than throwing.
 */
package no.fennerel.ocmc.onboarding.orderflow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import no.fennerel.ocmc.common.DateHelper
import no.fennerel.ocmc.network.Brand
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.mycall.RetrofitFactory
import no.fennerel.ocmc.network.onecall.OCRetrofitFactory
import no.fennerel.ocmc.network.util.ResponseException
import no.fennerel.ocmc.onboarding.EmailAddress
import no.fennerel.ocmc.onboarding.Language
import no.fennerel.ocmc.onboarding.NationalIdentityNumber
import no.fennerel.ocmc.onboarding.PhoneNumber
import no.fennerel.ocmc.onboarding.PortingDate
import no.fennerel.ocmc.onboarding.User
import no.fennerel.ocmc.onboarding.orderflow.util.PhoneNumberError
import no.fennerel.ocmc.onboarding.orderflow.util.PortingDateHelper

class TestOrderFlow {
    fun getOrderFlow() : OrderFlow {
        // The MyCall brand uses RetrofitFactory, and every other brand uses OCRetrofitFactory.
        // Both build the same service interface, so callers never see which backend is behind it.
        val service = if (Network.configuration.brand == Brand.MyCall) {
            val builder = RetrofitFactory.create()
            builder.build().create(OrderFlowService::class.java)
        } else {
            val builder = OCRetrofitFactory.create()
            builder.build().create(OrderFlowService::class.java)
        }

        return OrderFlowImpl(service)
    }
    fun testOrderFlow() {
        testPortingDateHelper()
    }

    private fun testPortingDateHelper() {
        val start = PortingDateHelper.firstAvailableDate()
        val end = PortingDateHelper.lastAvailableDate()
        // Lists every date PortingDateHelper offers between the first and last available dates,
        // then prints the bounds and each date in DateHelper's format.
        val allDates = PortingDateHelper.allAvailableDates(start, end)
        println("Min: ${DateHelper.formattedDateString(start)}")
        println("Max: ${DateHelper.formattedDateString(end)}")
        allDates.forEach {
            println("date: ${DateHelper.formattedDateString(it)}")
        }
    }

    private fun testGetPhoneNumberType() {
        // Exceptions are caught inside the coroutine because nothing outside GlobalScope.launch
        // would observe them.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val orderFlow = getOrderFlow()
                val phoneNumberType = orderFlow.getPhoneNumberType(PhoneNumber("90000000"))
                println("The response. " + phoneNumberType)
            } catch (phoneNumberError: PhoneNumberError) {
                // Phone number errors are silently ignored
            } catch (cp: ResponseException.CannotParse) {
                // The specific catches come before Throwable, since the general catch would
                // otherwise take these cases first.
                cp.prettyPrint()
            } catch (t: Throwable) {
                println("orderflow error: $t")
            }
        }
    }

    /**
     * The callback runs only for RequiresPayment, on the IO coroutine rather than the caller's
     * thread. It receives the purchase order id as an Int and the chosen phone number.
     */
    fun testStartOrder(then: (Int, String) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val orderFlow1 = getOrderFlow()
                val newNumbers = orderFlow1.getNewNumbers()
                // first() throws on an empty list, and the Throwable catch below turns that into a
                // printed error.
                val phoneNumber = newNumbers.first()
                val user = User()
                user.emailAddress = EmailAddress("tester@mail.example")
                user.firstName = "Kari"
                user.lastName = "Nordmann"
                user.language = Language("NO")
                user.nationalIdNumber = NationalIdentityNumber("01017000000")
                user.phoneNumber = PhoneNumber(phoneNumber)
                user.portingDate = PortingDate("07.10.2019")
                user.simCardNumber = "12345678912345678912"
                val orderType = OrderType.NEW_NUMBER

                // A second instance places the order, while the first one only fetched the
                // candidate numbers.
                val orderFlow = getOrderFlow()
                val result = orderFlow.startOrder(user, orderType)
                when (result) {
                    is PurchaseResponse.Success -> {
                        println("Is done")
                    }
                    is PurchaseResponse.Pending -> {
                        println("pending")
                    }
                    is PurchaseResponse.RequiresPayment -> {
                        // The phone number was assigned above, so the !! holds here. The callback
                        // fires before the "Requires payment" line is printed.
                        then(result.purchaseOrderId.toInt(), user.phoneNumber!!.value)
                        println("Requires payment")
                    }
                }

                // This line prints the full result, whichever branch matched.
                println("The response. " + result)
            } catch (cp: ResponseException.CannotParse) {
                cp.prettyPrint()
            } catch (t: Throwable) {
                println("orderflow error: $t")
            }
        }
    }

    private fun testLogin() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val token = Network.auth.loginWithPassword(
                    "90000001", ""
                )
                println("Token: " + token)
            } catch (cp: ResponseException.CannotParse) {
                cp.prettyPrint()
            } catch (t: Throwable) {
                println("orderflow error: $t")
            }
        }
    }

}
