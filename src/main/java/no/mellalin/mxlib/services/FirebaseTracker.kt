/*
 * Sends shopping and promo-code events to Firebase Analytics as the Tracker implementation. Each
 * cart event first turns its products into TrackableItem values through trackable, which derives
 * the name, category and variant from the product type, amount and number of days. It then packs
 * those values into item Bundles with the fixed brand and currency and logs one event. The
 * checkout funnel is numbered through checkout_step: 1 on begin checkout, 2 on checkout progress
 * with the payment method, and 3 on purchase. The promo-code events carry only the code and fixed
 * labels, with no item data.
 */
package no.mellalin.mxlib.services

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import no.mellalin.mxlib.models.DataType
import no.fennerel.ocmcpayment.models.PaymentMethodType

class FirebaseTracker(val context: Context) : Tracker {

    /**
     * The currency and brand are constants that go into every item Bundle. The analytics instance
     * is fetched once per tracker from the given context.
     */
    val trackingCurrency = "NOK"
    val trackingBrand = "MyCall"
    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun trackAddToCart(product: ShoppingCartProduct) {
        val trackableItem = product.let { trackable(it) }

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, trackableItem.itemId)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, trackableItem.itemName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, trackableItem.category)
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, trackableItem.duration)
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, trackingBrand)
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, trackableItem.price)
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, trackingCurrency)
        // Quantity is always 1, so each cart line counts as a single item whatever its duration or
        // amount.
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1)

        val firebaseBundle = Bundle()
        // Single-product events nest the one item Bundle directly under ITEMS with putBundle. The
        // multi-product events below put a parcelable array list under the same key instead.
        firebaseBundle.putBundle(FirebaseAnalytics.Param.ITEMS, bundle)

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, firebaseBundle)
    }

    override fun trackRemoveFromCart(product: ShoppingCartProduct) {
        // Sends the same item fields as trackAddToCart; only the event name differs.
        val trackableItem = product.let { trackable(it) }

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, trackableItem.itemId)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, trackableItem.itemName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, trackableItem.category)
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, trackableItem.duration)
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, trackingBrand)
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, trackableItem.price)
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, trackingCurrency)
        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1)

        val firebaseBundle = Bundle()
        firebaseBundle.putBundle(FirebaseAnalytics.Param.ITEMS, bundle)

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, firebaseBundle)
    }

    override fun trackViewItem(product: ShoppingCartProduct) {
        val trackableItem = product.let { trackable(it) }

        // View events leave out the quantity.
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, trackableItem.itemId)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, trackableItem.itemName)
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, trackableItem.category)
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, trackableItem.duration)
        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, trackingBrand)
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, trackableItem.price)
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, trackingCurrency)

        val firebaseBundle = Bundle()
        firebaseBundle.putBundle(FirebaseAnalytics.Param.ITEMS, bundle)
        // Tags the view with a fixed item_list name next to the item.
        firebaseBundle.putString("item_list", "Duration Picker")

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle)
    }

    override fun trackBeginCheckout(products: List<ShoppingCartProduct>) {
        // The sequence maps products lazily, so toList below runs the mapping once. The result is
        // copied into an ArrayList because putParcelableArrayList needs that type. An empty
        // product list still logs the event, with an empty ITEMS list.
        val itemBundles = products
            .asSequence()
            .map { trackable(it) }
            .map {
                val itemBundle = Bundle()
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, it.itemId)
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, it.itemName)
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, it.category)
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, it.duration)
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, trackingBrand)
                itemBundle.putDouble(FirebaseAnalytics.Param.PRICE, it.price)
                itemBundle.putString(FirebaseAnalytics.Param.CURRENCY, trackingCurrency)
                itemBundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1)
                itemBundle
            }
        val collectBundles: ArrayList<Bundle> = ArrayList(itemBundles.toList())

        val firebaseBundle = Bundle()
        firebaseBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, collectBundles)
        // Step 1 of the checkout funnel; trackCheckoutProgress sends 2 and trackPurchase sends 3.
        firebaseBundle.putLong("checkout_step", 1)

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, firebaseBundle)
    }

    /**
     * Sends the same items as trackBeginCheckout, plus the payment method's raw value as
     * checkout_option. The event is logged under a custom name string, not a
     * FirebaseAnalytics.Event constant.
     */
    override fun trackCheckoutProgress(products: List<ShoppingCartProduct>, paymentMethod: PaymentMethodType) {
        val itemBundles = products
            .asSequence()
            .map { trackable(it) }
            .map {
                val itemBundle = Bundle()
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, it.itemId)
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, it.itemName)
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, it.category)
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, it.duration)
                itemBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, trackingBrand)
                itemBundle.putDouble(FirebaseAnalytics.Param.PRICE, it.price)
                itemBundle.putString(FirebaseAnalytics.Param.CURRENCY, trackingCurrency)
                itemBundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1)
                itemBundle
            }
        val collectBundles: ArrayList<Bundle> = ArrayList(itemBundles.toList())

        val firebaseBundle = Bundle()
        firebaseBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, collectBundles)
        firebaseBundle.putLong("checkout_step", 2)
        firebaseBundle.putString("checkout_option", paymentMethod.rawValue())

        firebaseAnalytics.logEvent("checkout_progress", firebaseBundle)
    }

    /**
     * Describes the product as a promotion with a fixed creative name and slot, wraps it in a
     * one-element promotions list, and logs it as a view-item event.
     */
    override fun trackPromotionImpression(product: ShoppingCartProduct) {
        val trackableItem = product.let { trackable(it) }

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, trackableItem.itemId)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, trackableItem.itemName)
        bundle.putString(FirebaseAnalytics.Param.CREATIVE_NAME, "beta_package_banner")
        bundle.putString(FirebaseAnalytics.Param.CREATIVE_SLOT, "checkout_popin_right")

        val promotions = ArrayList<Bundle>()
        promotions.add(bundle)

        val firebaseBundle = Bundle()
        firebaseBundle.putParcelableArrayList("promotions", promotions)

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseBundle)
    }

    /**
     * Works like the impression, except the item name is a fixed string instead of the
     * product-derived name. The item id is also repeated at the top level next to the content
     * type.
     */
    override fun trackPromotionSelection(product: ShoppingCartProduct) {
        val trackableItem = product.let { trackable(it) }

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, trackableItem.itemId)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "BetaUserOffer")
        bundle.putString(FirebaseAnalytics.Param.CREATIVE_NAME, "beta_package_banner")
        bundle.putString(FirebaseAnalytics.Param.CREATIVE_SLOT, "checkout_popin_right")

        val promotions = ArrayList<Bundle>()
        promotions.add(bundle)

        val firebaseBundle = Bundle()
        firebaseBundle.putParcelableArrayList("promotions", promotions)
        firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Internal Promotions")
        firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, trackableItem.itemId)

        firebaseAnalytics.logEvent("select_content", firebaseBundle)
    }

    override fun trackPurchase(products: List<ShoppingCartProduct>, transactionId: String) {
        // Items are built eagerly with a list map here, not with a sequence.
        val trackableItems = products.map { trackable(it) }
        val itemBundles = trackableItems
        .map {

            val itemBundle = Bundle()
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, it.itemId)
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, it.itemName)
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, it.category)
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, it.duration)
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, trackingBrand)
            itemBundle.putDouble(FirebaseAnalytics.Param.PRICE, it.price)
            itemBundle.putString(FirebaseAnalytics.Param.CURRENCY, trackingCurrency)
            itemBundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1)

            itemBundle
        }
        val collectBundles: ArrayList<Bundle> = ArrayList(itemBundles)

        // Sum of the user prices of all products
        val totalPrice = products.map { it.userPrice.toDouble() }.sum()

        val firebaseBundle = Bundle()
        firebaseBundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, collectBundles)
        firebaseBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId)
        firebaseBundle.putString(FirebaseAnalytics.Param.AFFILIATION, "Mixit")
        // VALUE is the sum of userPrice over all products, converted to Double. For example, two
        // products at 99 and 149 give 248.0, and an empty list gives 0.0. Tax and shipping are
        // always sent as 0.
        firebaseBundle.putDouble(FirebaseAnalytics.Param.VALUE, totalPrice)
        firebaseBundle.putDouble(FirebaseAnalytics.Param.TAX, 0.0)
        firebaseBundle.putDouble(FirebaseAnalytics.Param.SHIPPING, 0.0)
        firebaseBundle.putString(FirebaseAnalytics.Param.CURRENCY, trackingCurrency)
        firebaseBundle.putLong("checkout_step", 3)

        firebaseAnalytics.logEvent("ecommerce_purchase", firebaseBundle)
    }

    /**
     * Maps a product onto the tracked fields. The id and the number of days are converted to
     * strings, the number of days fills the variant, and userPrice becomes the price as a Double.
     */
    private fun trackable(product: ShoppingCartProduct): TrackableItem {
        return TrackableItem(
            product.id.toString(),
            this.getTrackingItemName(product),
            this.getTrackingCategory(product),
            product.numberOfDays.toString(),
            product.userPrice.toDouble()
        )
    }

    /**
     * The category is a fixed path per product type with the getPackageVolume suffix appended.
     * MinutesTo and Norway share the Calls path, so only their suffix tells them apart. Any other
     * type gets an empty category.
     */
    private fun getTrackingCategory(product: ShoppingCartProduct) =
        when (product.productType) {
            is DataType.Data -> "Service/Package/Data/" + this.getPackageVolume(product)
            is DataType.MinutesTo -> "Service/Package/Calls/" + this.getPackageVolume(product)
            is DataType.Norway -> "Service/Package/Calls/" + this.getPackageVolume(product)
            else -> ""
        }

    /**
     * Data amounts are divided by 1000 before the GB suffix is added; the minute-based types use
     * the amount unchanged.
     */
    private fun getPackageVolume(product: ShoppingCartProduct) =
        when (product.productType) {
            is DataType.Data -> "${product.amount / 1000}-GB"
            is DataType.MinutesTo -> "${product.amount}-min"
            is DataType.Norway -> "${product.amount}-min-sms-mms"
            else -> ""
        }

    /**
     * For MinutesTo, the name is that type's country code, reached through the smart cast in this
     * branch. Data is named by its divided amount, Norway by a fixed label, and other types get an
     * empty string.
     */
    private fun getTrackingItemName(product: ShoppingCartProduct) =
        when (product.productType) {
            is DataType.Data -> "Data ${product.amount / 1000} GB"
            is DataType.MinutesTo -> "${product.productType.countryCode}"
            is DataType.Norway -> "Min/SMS/MMS"
            else -> ""
        }


    /**
     * Promo-code steps 1 and 2 differ only in funnel_name. Both log funnel_data with the code
     * itself as label_name.
     */
    override fun trackActivatePromoCodeStep1(promoCode: String) {
        val firebaseBundle = Bundle()
        firebaseBundle.putString("funnel_name", "PromoCode_1_CodeEntered")
        firebaseBundle.putString("label_name", promoCode)

        firebaseAnalytics.logEvent("funnel_data", firebaseBundle)
    }

    override fun trackActivatePromoCodeStep2(promoCode: String) {
        val firebaseBundle = Bundle()
        firebaseBundle.putString("funnel_name", "PromoCode_2_CodeActivated")
        firebaseBundle.putString("label_name", promoCode)

        firebaseAnalytics.logEvent("funnel_data", firebaseBundle)
    }

    /**
     * Logged as a self-service transaction event with the shared code as its label, separate from
     * the funnel_data events.
     */
    override fun trackSharePromoCode(promoCode: String) {
        val firebaseBundle = Bundle()
        firebaseBundle.putString("ss_category", "Self service transaction")
        firebaseBundle.putString("ss_action", "PromoCodeShared")
        firebaseBundle.putString("ss_label", promoCode)

        firebaseAnalytics.logEvent("ss_transaction", firebaseBundle)
    }
}
