/*
 * Immutable cart entry built from a top-up product and its chosen duration. fromTopupProduct gives
 * each entry a fresh UUID and creation time, and updated copies every other field while swapping
 * those two.
 */
package no.mellalin.mxlib.services

import java.util.Date
import java.util.UUID

import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.models.ProductDuration
import no.mellalin.mxlib.models.TopupProduct

class ShoppingCartProduct(
        val productType: DataType,
        val id: Int,
        val optionId: Int?,
        val createdAt: Date,
        val uuid: String,
        val name: String,
        val amount: Int,
        val normalPrice: Int,
        val userPrice: Int,
        val isCashProduct: Boolean,
        val disallowAltPayment: Boolean,
        val numberOfDays: Int,
        val isUnlimited: Boolean,
        val bonus: Int,
        val countryCode: String? = null
) {

    fun updated(uuid: String, createdAt: Date): ShoppingCartProduct = ShoppingCartProduct(
            productType, id, optionId,
            createdAt, uuid,
            name,
            amount, normalPrice, userPrice, isCashProduct, disallowAltPayment,
            numberOfDays, isUnlimited, bonus,
            countryCode)

    companion object {
        // Id, optionId, prices and day count come from the duration, while type, amount, unlimited
        // flag and country code come from the product. The name is the fixed string "Name", both
        // payment flags are false and bonus is 0, and updated cannot change these.
        fun fromTopupProduct(product: TopupProduct, duration: ProductDuration): ShoppingCartProduct =
                ShoppingCartProduct(
                        product.dataType,
                        duration.id,
                        duration.optionId,
                        Date(),
                        UUID.randomUUID().toString(),
                        "Name",
                        product.amount.toInt(),
                        duration.normalPrice,
                        duration.userPrice,
                        false,
                        false,
                        duration.numberOfDays,
                        product.isUnlimited,
                        0,
                        product.countryCode

                )
    }
}
