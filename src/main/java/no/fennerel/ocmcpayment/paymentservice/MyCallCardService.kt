/*
 * Manages saved payment cards: adding a card goes through ApiService and returns its order
 * parameters and URL, while listing and deleting cards call a Retrofit PaymentProfileService built
 * when the instance is constructed. Network.configuration must be set before instantiation,
 * because its brand decides which Retrofit backend is used. getCards and deleteCard run their
 * request on GlobalScope and hand each result to the callback on the main dispatcher. A parse
 * failure becomes CannotParse, and any other throwable becomes Other(1).
 */
package no.fennerel.ocmcpayment.paymentservice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import no.fennerel.ocmc.network.Brand
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.mycall.RetrofitFactory
import no.fennerel.ocmc.network.onecall.OCRetrofitFactory
import no.fennerel.ocmc.network.util.ResponseException
import no.fennerel.ocmc.network.util.bodyOrThrow
import no.fennerel.ocmcpayment.models.CardData
import no.fennerel.ocmcpayment.network.ApiService
import no.fennerel.ocmcpayment.network.NetworkError
import no.fennerel.ocmcpayment.network.Response
import no.fennerel.ocmcpayment.network.ResponseResult

class MyCallCardService : CardService {

    /**
     * The brand is read once per instance: MyCall uses RetrofitFactory, and every other brand uses
     * OCRetrofitFactory with secureApi enabled.
     */
    private val service: PaymentProfileService = when (Network.configuration.brand) {
        Brand.MyCall -> RetrofitFactory.build(Network.configuration).create(
            PaymentProfileService::class.java
        )
        else -> OCRetrofitFactory.build(Network.configuration, secureApi = true).create(
            PaymentProfileService::class.java
        )
    }

    override fun addCard(recurring: Boolean, then: (ResponseResult<CardData>) -> Unit) {
        ApiService().addCard(recurring) { result ->
            when(result) {
                is ResponseResult.Success<Response.PaymentMethod> -> {
                    // Entries with a null value are dropped, so an orderid with a null value is
                    // treated as absent.
                    val returnParams = result.data.params?.mapNotNull {
                        val value = it.value
                        if (value == null) null else it.key to value
                    }?.toMap()
                    // When the response has no params, the caller gets a CannotParse failure.
                    returnParams?.let {
                        // A missing orderid or url falls back to an empty string rather than
                        // failing the call.
                        val orderId = it["orderid"] ?: ""
                        val url = result.data.url ?: ""
                        val addResult = CardData(it, orderId, true, url)
                        then(ResponseResult.Success(addResult))
                    } ?: then(ResponseResult.Failure(NetworkError.CannotParse))
                }
                is ResponseResult.Failure -> then(ResponseResult.Failure(result.error))
            }
        }
    }

    override fun getCards(then: (ResponseResult<CardWrapper>) -> Unit) {
        GlobalScope.launch {
            try {
                val cardWrapper = service.getPaymentProfiles().bodyOrThrow()
                // A null tickets list gives an empty card list, and a card is internal only when
                // its type is exactly "INTERNAL".
                val cards = cardWrapper.tickets?.map { Card(transformToName(it), it.type == "INTERNAL", it.ticket) } ?: emptyList()
                // The child coroutine on Dispatchers.Main makes the callback run on the main
                // thread, not on the background request coroutine.
                launch(Dispatchers.Main) {
                    then(ResponseResult.Success(CardWrapper(cardWrapper.version, cards)))
                }
            } catch (e: ResponseException.CannotParse) {
                launch(Dispatchers.Main) {
                    then(ResponseResult.Failure(NetworkError.CannotParse))
                }
            } catch (e: Throwable) {
                launch(Dispatchers.Main) {
                    then(ResponseResult.Failure(NetworkError.Other(1)))
                }
            }
        }
    }

    /**
     * Builds the display label. For example, name "MC", mask "****1234" and expiry 2512 give
     * "Mastercard ****1234, 12/25".
     */
    private fun transformToName(ticket: Ticket): String {
        val brand: String = when (ticket.name) {
            "VISA" -> "VISA"
            "MC" -> "Mastercard"
            else -> "Kort"
        }
        // The expiry is read as YYMM and shown as MM/YY. Text shorter than four characters makes
        // substring throw, and the date then shows as "0".
        val expiryDate = try {
            ticket.expiry.toString().substring(2, 4) + "/" +  ticket.expiry.toString().substring(0, 2)
        } catch (e: Exception) {
            "0"
        }
        return "$brand ${ticket.mask}, $expiryDate"
    }

    override fun deleteCard(ticket: String, then: (ResponseResult<Boolean>) -> Unit) {
        GlobalScope.launch {
            try {
                // The response body is discarded: only whether bodyOrThrow throws decides success
                // or failure.
                service.deletePaymentProfile(ticket).bodyOrThrow()
                launch(Dispatchers.Main) {
                    then(ResponseResult.Success<Boolean>(true))
                }
            } catch (e: ResponseException.CannotParse) {
                launch(Dispatchers.Main) {
                    then(ResponseResult.Failure(NetworkError.CannotParse))
                }
            } catch (e: Throwable) {
                launch(Dispatchers.Main) {
                    then(ResponseResult.Failure(NetworkError.Other(1)))
                }
            }
        }
    }
}
