/*
 * Open data holder for a promo code with its id, expiry, offerId and msisdn.
 */
package no.fennerel.ocmc.mycall

import java.util.Date

open class LocalPromoCode(
        var id: Long = 0,
        var promoCode: String?,
        var expiryDate: Date?,
        val offerId: String?,
        val msisdn: String?)
