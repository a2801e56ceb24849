/*
 * Holds the request payload classes for the order flow, nested inside Request so that each is
 * named like Request.PromoCode. Most classes only carry fields, and their names are kept in mixed
 * styles (camelCase, uppercase, snake_case) as declared. RegisterStartPackage.fromUser maps a User
 * onto a start package payload. Product's companion supplies the fixed product entries that the
 * payloads list.
 */
package no.fennerel.ocmc.onboarding.orderflow

import no.fennerel.ocmc.onboarding.User
import no.fennerel.ocmc.onboarding.orderflow.util.OrderFlowHelper

class Request {
    class PromoCode(val username: String, val promoCode: String)
    class ChangePrepaidProduct(val msisdn: String, val product_id: String, val product_option_id: String?)
    class ConfirmPurchaseOrder(val purchaseOrderId: String, val sessionId: String)
    class ProductType(val CATEGORY: String?, val PRODUCT_ID: String?, val PRODUCT_OPTION_ID: String?)
    class Product(
        val NAME: String,
        val PRICE: String,
        val TEXT: String,
        val BONUS: Int?,
        val TYPE: ProductType
    ) {
        companion object {
            /**
             * Fixed TOPUP entry with price "0", product id "200" and no option id or bonus.
             * fromUser makes it the only product of a start package.
             */
            fun mixitProduct(): Product = Product(
                NAME = "TOPUP",
                PRICE = "0",
                TEXT = "Mixit",
                BONUS = null,
                TYPE = ProductType(
                    CATEGORY = "TOPUP",
                    PRODUCT_ID = "200",
                    PRODUCT_OPTION_ID = null
                )
            )
            /**
             * Price is the fixed string "49" and there is no product id. newNumber appears only in
             * TEXT, so "12345678" gives "Velg nytt nummer (12345678)".
             */
            fun newNumberProduct(newNumber: String): Product = Product(
                NAME = "NUMBER",
                PRICE = "49",
                TEXT = "Velg nytt nummer ($newNumber)",
                BONUS = null,
                TYPE = ProductType(
                    CATEGORY = "NUMBER",
                    PRODUCT_ID = null,
                    PRODUCT_OPTION_ID = null
                )
            )
        }
    }
    class RegisterStartPackage(
        val msisdn: String,
        val firstName: String,
        val lastName: String,
        val icc: String,
        val langCode: String,
        val ssn: String,
        val email: String,
        val PRODUCTS: List<Product>,
        val promoCode: String?
    ) {
        companion object {
            fun fromUser(user: User): RegisterStartPackage {
                // Chained safe calls with orEmpty turn either a null phoneNumber or a null value
                // into "", so every String field here is non-null. Only promoCode stays nullable.
                val msisdn = user.phoneNumber?.value.orEmpty()
                val firstName = user.firstName.orEmpty()
                val lastName = user.lastName.orEmpty()
                val icc = user.simCardNumber.orEmpty()
                // The conversion from the user's language to a code is left to OrderFlowHelper.
                val langCode = OrderFlowHelper.transformLanguageToLangCode(user.language)
                val ssn = user.nationalIdNumber?.value.orEmpty()
                val email = user.emailAddress?.value.orEmpty()
                val products = listOf(Product.mixitProduct())
                val promoCode = user.promoCode

                // Arguments are positional, so this order must follow the constructor's parameter
                // order.
                return RegisterStartPackage(msisdn, firstName, lastName, icc, langCode, ssn, email, products, promoCode)
            }
        }
    }
    class Customer(val FIRST_NAME: String, val LAST_NAME: String, val EMAIL: String?, val SSN: String?)

    class Phone(val MSISDN: String, val NUMBER_TYPE: String?, val PORT_DATE: String?)
    class Payment(val PAYMENT_TYPE: String, val INVOICE_TYPE: String?)
    class CreatePurchaseOrder(
        val ORDER_TYPE: String,
        val CLIENT_IP: String,
        val SESSION_ID: String,
        val CUSTOMER: Customer,
        val PHONE: Phone,
        val PAYMENT: Payment,
        val PRODUCTS: List<Product>,
        val CURRENCY: String,
        val TOTAL_FEE: String,
        val PROMO_CODE: String?
    )
}
