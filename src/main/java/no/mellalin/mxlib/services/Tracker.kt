/*
 * Declares the analytics events reported while shopping: viewing, adding and removing a product,
 * checkout stages, purchase, promotions and promo codes. Single-product events take one
 * ShoppingCartProduct, and the checkout and purchase events take the whole product list.
 */
package no.mellalin.mxlib.services

import no.fennerel.ocmcpayment.models.PaymentMethodType

interface Tracker {

    fun trackViewItem(product: ShoppingCartProduct)

    fun trackAddToCart(product: ShoppingCartProduct)
    fun trackRemoveFromCart(product: ShoppingCartProduct)

    fun trackBeginCheckout(products: List<ShoppingCartProduct>)
    fun trackCheckoutProgress(products: List<ShoppingCartProduct>, paymentMethod: PaymentMethodType)
    fun trackPurchase(products: List<ShoppingCartProduct>, transactionId: String)

    fun trackPromotionImpression(product: ShoppingCartProduct)
    fun trackPromotionSelection(product: ShoppingCartProduct)

    fun trackSharePromoCode(promoCode: String)
    /**
     * Promo code activation is reported as two separate steps, each given the same code string.
     */
    fun trackActivatePromoCodeStep1(promoCode: String)
    fun trackActivatePromoCodeStep2(promoCode: String)
}
