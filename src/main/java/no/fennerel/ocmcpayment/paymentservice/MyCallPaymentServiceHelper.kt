/*
 * Turns the API's payment methods into the model shown to the user. fromResponse drops methods
 * whose balance cannot cover the cart, passes each remaining entry through
 * apiPaymentMethodToPaymentMethod, and sorts the result by type. apiPaymentMethodToPaymentMethod
 * builds the type, title, subtitle and card type from the raw fields. The object holds no state,
 * and the expiry label follows the current Language at call time.
 */
package no.fennerel.ocmcpayment.paymentservice

import no.fennerel.ocmcpayment.models.CardType
import no.fennerel.ocmcpayment.models.PaymentData
import no.fennerel.ocmcpayment.models.PaymentMethod
import no.fennerel.ocmcpayment.models.PaymentMethodResponse
import no.fennerel.ocmcpayment.models.PaymentMethodType
import no.fennerel.ocmcpayment.network.Response
import no.fennerel.ocmcpayment.util.Language
import no.fennerel.ocmcpayment.util.NumberFormatter

internal object MyCallPaymentServiceHelper {

    fun fromResponse(response: List<Response.PaymentMethod>, orderId: String, priceOfCart: Double): PaymentMethodResponse {
        // True unless some entry has type "NONE", so an empty list also gives true; such entries
        // are not filtered out and become UNKNOWN.
        val hasPaymentMethods = !response
            .map { it.type }
            .contains("NONE")
        // Methods with a balance are only offered when the balance covers the cart
        val paymentMethods = response
            .filter { it.balance?.let { balance -> balance >= priceOfCart } ?: true }
            .map { apiPaymentMethodToPaymentMethod(it) }
            .sortedBy { it.type.getSortIndex() }

        return PaymentMethodResponse(hasPaymentMethods, PaymentData(orderId, paymentMethods))
    }

    private fun apiTypeToPaymentMethodType(response: Response.PaymentMethod): PaymentMethodType {
        // CARD and PAASE_CARD give NEW_CARD without a mask and SAVED_CARD with one; unmatched type
        // strings give UNKNOWN.
        return when (response.type) {
            "PAASE_CARD" -> {
                if (response.mask == null) {
                    PaymentMethodType.NEW_CARD
                } else {
                    PaymentMethodType.SAVED_CARD
                }
            }
            "TICKET", "PAASE_TICKET" -> PaymentMethodType.SAVED_CARD
            "CARD" -> {
                if (response.mask == null) {
                    PaymentMethodType.NEW_CARD
                } else {
                    PaymentMethodType.SAVED_CARD
                }
            }
            "VIPPS" -> PaymentMethodType.VIPPS
            "BALANCE" -> PaymentMethodType.BALANCE
            "INTERNAL" -> PaymentMethodType.SAVED_CARD
            "NONE" -> PaymentMethodType.UNKNOWN
            else -> PaymentMethodType.UNKNOWN
        }
    }

    private fun apiPaymentMethodToPaymentMethod(
        method: Response.PaymentMethod
    ): PaymentMethod {
        val title = getTitle(method)
        val subtitle = getSubtitle(method)
        val cardType = getCardType(method)
        return PaymentMethod(
            method.index,
            apiTypeToPaymentMethodType(method),
            title,
            subtitle,
            method.saveRequired,
            cardType
        )
    }

    /**
     * Only the names "VISA" and "MC" yield a card type; any other name gives null.
     */
    private fun getCardType(method: Response.PaymentMethod): CardType? {
        return when (method.name) {
            "VISA" -> CardType.VISA
            "MC" -> CardType.MASTERCARD
            else -> null
        }
    }

    private fun getTitle(method: Response.PaymentMethod): String {
        // Without a mask the title is the name with dots turned to underscores, so "a.b" becomes
        // "a_b"; mask 1234 gives "**** 1234".
        if (method.mask == null) {
            return method.name.replace(".", "_")
        }
        return "**** ${method.mask}"
    }

    private fun getSubtitle(method: Response.PaymentMethod): String? {
        if (method.expiry == null) {
            // Without an expiry the subtitle is the formatted balance plus " kr", or null when
            // there is no balance either.
            return method.balance?.run { "${NumberFormatter.formatAmount(this)} kr" }
        }
        // The first two characters are the month and the next two the year; a string that is too
        // short makes substring throw, and that part becomes "0".
        val expiryMonth = try {
            method.expiry.substring(0, 2)
        } catch (e: Exception) {
            "0"
        }
        val expiryYear = try {
            method.expiry.substring(2, 4)
        } catch (e: Exception) {
            "0"
        }
        // The year comes before the month, so "0925" gives "Exp: 25/09 " in English, with a
        // trailing space.
        return "${getExpiryLabel()} $expiryYear/$expiryMonth "
    }

    private fun getExpiryLabel(): String {
        return when (Language.currentLanguage()) {
            Language.english -> "Exp:"
            Language.norwegian -> "Utl:"
            Language.polish -> "Wygasa:"
        }
    }
}
