/*
 * Extends the top-up product with an ObjectBox relation of ProductComponent entries and country
 * fields. The computed getters find the component whose counter type matches one derived from
 * topUpCategory and countryCode, and return its amount, unlimited flag or unit. Duration is read
 * from the component with the duration counter type.
 */
package no.fennerel.ocmc.mycall.models

import io.objectbox.BoxStore
import io.objectbox.relation.ToMany

class TopUpProductV2(id: Long = 0) : TopUpProduct(id) {

    var userPrice : Double = 0.0
    var currentPrice : Double = 0.0
    var popularity : Int? = null
    var optionId : Double? = null

    var countryCode : String? = null
    var productPictureUrl: String? = null

    /**
     * ToMany relation bound to this entity through the generated TopUpProductV2_ property info.
     */
    @JvmField var components : List<ProductComponent> = ToMany(this, TopUpProductV2_.components)

    // Set by the generated cursor, as ObjectBox's build plugin would add it
    @JvmField @Transient var __boxStore: BoxStore? = null

    fun getCountryCodesForIncluded() : List<String>? {
        // E.g. "NO, SE" gives ["NO", "SE"], and a null CSV gives null.
        return includedCountriesCsv?.split(",")?.map { it.trim() }
    }

    fun getAmountComputed() : Int {
        // Returns 0 when no component matches.
        return (componentForCounterType?.amount ?: 0)
    }

    fun isUnlimitedComputed() : Boolean {
        // True only when the matching component's unlimited value converts to 1.
        return (componentForCounterType?.unlimited?.toInt() == 1)
    }

    fun getUnitComputed() : CounterUnit {
        return CounterUnit.raw(componentForCounterType?.unit ?: "")
    }

    fun getDurationComputed() : Int {
        // Integer division, e.g. 168 gives 7 and 30 gives 1. Returns 0 when there is no duration
        // component.
        return  (components.find { CounterType.raw(it.counterType) == CounterType.duration }?.amount ?: 0)/24
    }

    var includedCountriesCsv: String? = null

    // First component whose counter type matches the product's top-up category.
    private val componentForCounterType: ProductComponent?
        get() = components.find { CounterType.raw(it.counterType) == counterTypeFromCategory() }

    private fun counterTypeFromCategory(): CounterType =
        when (TopupCategory2.raw(this.topUpCategory)) {
            TopupCategory2.topup -> {
                if (countryCode == null) {
                    CounterType.minutesNorway
                } else {
                    if (countryCode == "EU") CounterType.moroEU
                    else CounterType.moro
                }
            }
            TopupCategory2.data -> CounterType.gprs
            TopupCategory2.balance -> CounterType.balance
            else -> {
                CounterType.other
            }
        }

    fun assign(component: List<ProductComponent>) {
        // Replaces the relation object with the given plain list.
        components = component
    }
}
