/*
 * Converts top-up products and shopping cart products into PaymentProduct values for the payment
 * module. Top-up products keep their own name, get a generated subtitle and have their category
 * mapped to a payment type. Cart products are always typed MIXIT and get a title and subtitle
 * built here from localized string resources, chosen by the product's DataType and amounts.
 */
package no.mellalin.mxlib.utils

import android.content.Context

import no.mellalin.mxlib.R
import no.mellalin.mxlib.models.DataType
import no.mellalin.mxlib.services.ShoppingCartProduct
import no.fennerel.ocmc.mycall.models.Product
import no.fennerel.ocmc.mycall.models.TopupCategory
import no.fennerel.ocmcpayment.models.PaymentProduct
import no.fennerel.ocmcpayment.models.PaymentProductType

object MixitOCMCPaymentPipe {

    /***
     * Transforms a Topup product from the ocmc module into a ocmc payment product as consumable by this module
     */
    fun fromProduct(product: Product, context: Context?): PaymentProduct {
        // Ids become strings, while a missing option id stays null instead of becoming text.
        return PaymentProduct.withGeneratedSubtitle(
            productId = product.id.toString(),
            productOptionId = product.optionId?.toString(),
            type = topupCategoryToProductType(product),
            title = product.name,
            price = product.price.toDouble(),
            context = context)
    }

    private fun topupCategoryToProductType(product: Product) : PaymentProductType {
        // Any category other than balance, data or mobilePlan falls back to BALANCE.
        return when(product.topupCategory) {
            TopupCategory.balance -> PaymentProductType.BALANCE
            TopupCategory.data -> PaymentProductType.DATA
            TopupCategory.mobilePlan -> PaymentProductType.PACKAGE
            else -> PaymentProductType.BALANCE
        }
    }

    /***
     * Transforms a products in mixits shopping cart into this OCMCPayments module product
     */
    fun fromShoppingCartProduct(product: ShoppingCartProduct, context: Context) : PaymentProduct {
        // The price passed on is the cart product's userPrice, converted to Double.
        return PaymentProduct(
            product.id.toString(),
            product.optionId?.toString(),
            PaymentProductType.MIXIT,
            title(product,context),
            subtitleDisplayStringFor(product,context),
            product.userPrice.toDouble())
    }

    /**
     * Builds the title by DataType: Norway and MinutesTo show the unlimited text or the amount,
     * Data shows MB below 1000 and whole GB otherwise, and every other type, Balance included,
     * yields N/A.
     */
    private fun title(product: ShoppingCartProduct, context: Context): String {
        product.productType.let { productType ->
            if (productType is DataType.Norway) {
                val text = context.getString(R.string.norway_min_sms_mms)

                return if (product.isUnlimited) {
                    val usage = context.getString(R.string.free_usage)
                    "$usage $text"
                } else {
                    "${product.amount} $text"
                }
            } else if (productType is DataType.Data) {
                return if (product.amount < 1000) {
                    val dataUsage = context.getString(R.string.data_usage)
                    val mb = context.getString(R.string.mb_plural)
                    "$dataUsage ${product.amount} $mb"
                } else {
                    val dataUsage = context.getString(R.string.data_usage)
                    val gb = context.getString(R.string.gb_plural)
                    // Integer division truncates, so 1500 shows as 1 GB, while 999 stays in the MB
                    // branch above.
                    val amountInGb = product.amount / 1000
                    "$dataUsage $amountInGb $gb"
                }
            } else if (productType is DataType.MinutesTo) {
                val countryCode = productType.countryCode
                // A null country code yields an empty country name.
                val country = I18nUtil.countryNameForCountryCode(countryCode)

                return if (product.isUnlimited) {
                    val amount = context.getString(R.string.unlimited_minutes_to_country)
                    "$amount $country"
                } else {
                    val amount = context.getString(R.string.x_minutes_to_country)
                    "${product.amount} $amount $country"
                }
            }
        }
        return "N/A"
    }

    /**
     * A balance product gets the balance text. Otherwise, picks the single-day string only when
     * numberOfDays is exactly 1. Every other count, including 0, uses the multiple-days string.
     */
    private fun subtitleDisplayStringFor(product: ShoppingCartProduct, context: Context) : String {
        if (product.productType is DataType.Balance) {

            return context.getString(R.string.activate_success_short)
        }

        // Both strings are formatted with the day count up front, and only one of them is
        // returned.
        val validUpTo = context.getString(
            R.string.valid_for_x_days_multiple,
            product.numberOfDays)

        val validForOneDay =
            context.getString(R.string.valid_for_x_days_single,
            product.numberOfDays)

        return if (product.numberOfDays == 1) {
            validForOneDay
        } else {
            validUpTo
        }
    }
}
