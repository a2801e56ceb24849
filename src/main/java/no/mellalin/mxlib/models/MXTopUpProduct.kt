/*
 * Holds a top-up product parsed by Moshi from upper-case JSON keys and converts it to a
 * TopUpProductV2 in toDBModel. The computed properties read the first component whose counter type
 * matches the type implied by topUpCategory and countryCode. components is lateinit, so parsing or
 * assign() must set it before any computed property or toDBModel is read. Otherwise Kotlin throws
 * UninitializedPropertyAccessException.
 */
package no.mellalin.mxlib.models

import com.squareup.moshi.Json

import no.fennerel.ocmc.mycall.models.CounterType
import no.fennerel.ocmc.mycall.models.CounterUnit
import no.fennerel.ocmc.mycall.models.ProductComponent
import no.fennerel.ocmc.mycall.models.TopUpProductV2
import no.fennerel.ocmc.mycall.models.TopupCategory2

class MXTopUpProduct {
    @Json(name = "PRODUCT_COMPONENTS")
    lateinit var components: List<ProductComponent2>

    @Json(name = "COUNTRY_CODE")
    var countryCode: String? = null

    @Json(name = "CURRENT_PRICE")
    var currentPrice = 0.0

    @Json(name = "PRODUCT_DESC_INTERNAL")
    var descriptionInternal: String? = null

    @Json(name = "DISALLOW_ALT_PAYMENT")
    var disallowAltPayment = 0
        protected set

    @Json(name = "INCLUDED_COUNTRIES")
    var includedCountriesCsv: String? = null

    /**
     * Splits on commas and trims each entry, so "NO, SE ,DK" gives [NO, SE, DK]. A null CSV gives
     * null, and an empty string gives a single empty entry.
     */
    val countryCodesForIncluded: List<String>?
        get() = includedCountriesCsv?.split(",")
                ?.map { it.trim() }

    @Json(name = "IS_CASH_PRODUCT")
    var isCashProduct = 0
        protected set

    /**
     * Gives a getIsCashProduct name as well, because the property's own JVM getter is named
     * isCashProduct.
     */
    fun getIsCashProduct(): Int {
        return isCashProduct
    }

    @Json(name = "TOPUP_IS_VISIBLE")
    var isVisible = 0

    @Json(name = "PRODUCT_DESC")
    var name: String? = null
        protected set

    @Json(name = "PRODUCT_OPTION_ID")
    var optionId: Double? = null

    @Json(name = "POPULARITY")
    var popularity: Int? = null

    @Json(name = "PRODUCT_GROUP")
    var productGroup: String? = null
        protected set

    @Json(name = "PRODUCT_GROUP_ID")
    var productGroupId: String? = null
        protected set

    @Json(name = "PRODUCT_ID")
    var productId: String? = null
        protected set

    @Json(name = "PRODUCT_PICTURE")
    var productPictureUrl: String? = null

    @Json(name = "TOPUP_CATEGORY")
    var topUpCategory: String? = null
        protected set

    @Json(name = "TOPUP_ORDER")
    var topUpOrder = 0

    @Json(name = "USER_PRICE")
    var userPrice = 0.0


    val amountComputed: Int
        get() {
            val counterType = counterTypeFromCategory()
            // For example, a data category maps to gprs, so this returns the amount of the first
            // gprs component, or 0 when there is none.
            val component = components.firstOrNull { CounterType.raw(it.counterType) == counterType }
            return component?.amount ?: 0
        }

    val isUnlimitedComputed: Boolean
        get() {
            val counterType = counterTypeFromCategory()
            val component = components.firstOrNull { CounterType.raw(it.counterType) == counterType }
            // Only a component whose unlimited text parses to the integer 1 counts, so "1" gives
            // true, while "", "yes" or a missing component give false.
            return component?.unlimited?.toIntOrNull()  == 1
        }

    val unitComputed: CounterUnit
        get() {
            val counterType = counterTypeFromCategory()
            val component = components.firstOrNull { CounterType.raw(it.counterType) == counterType }
            // When no component matches, an empty string is handed to CounterUnit.raw.
            return CounterUnit.raw(component?.unit ?: "")
        }

    val durationComputed: Int
        get() {
            val component = components.firstOrNull { CounterType.raw(it.counterType) == CounterType.duration }
            // Looks for the duration component regardless of category and divides its amount by 24
            // with integer division, so 72 gives 3 and 30 gives 1.
            return (component?.amount ?: 0) / 24
        }

    private val componentForCounterType: ProductComponent2?
        get() {
            val counterType = counterTypeFromCategory()

            return components.firstOrNull { CounterType.raw(it.counterType) == counterType }
        }

    /**
     * Balance and data categories map directly. Topup maps to minutesNorway when countryCode is
     * null, to moroEU for "EU" and to moro for any other code. Every other category maps to other.
     */
    private fun counterTypeFromCategory() : CounterType {
        val category = TopupCategory2.raw(topUpCategory)
        return when (category) {
            TopupCategory2.balance -> CounterType.balance
            TopupCategory2.data -> CounterType.gprs
            TopupCategory2.topup -> {
                countryCode ?: return CounterType.minutesNorway
                return if (countryCode == "EU")
                    CounterType.moroEU
                else {
                    CounterType.moro
                }
            }

            else -> {
                CounterType.other
            }
        }
    }

    fun assign(component: List<ProductComponent2>) {
        this.components = component
    }

    fun toDBModel(): TopUpProductV2 {
        val product = TopUpProductV2()

        // Copies each component field by field into a new ProductComponent, keeping the list
        // order.
        product.components = components.map {
            val component = ProductComponent()
            component.amount = it.amount
            component.counterType = it.counterType
            component.unlimited = it.unlimited
            component.unit = it.unit

            return@map component
        }

        product.countryCode = countryCode
        product.currentPrice = currentPrice
        product.descriptionInternal = descriptionInternal
        product.disallowAltPayment = disallowAltPayment
        product.userPrice = userPrice
        product.optionId = optionId
        product.includedCountriesCsv = includedCountriesCsv
        product.productId = productId
        product.name = name
        product.descriptionInternal = descriptionInternal
        product.isVisible = isVisible
        product.topUpCategory = topUpCategory
        product.topUpOrder = topUpOrder
        product.isCashProduct = isCashProduct
        product.productGroupId = productGroupId
        product.productGroup = productGroup
        product.productPictureUrl = productPictureUrl
        product.popularity = popularity
        return product
    }
}
