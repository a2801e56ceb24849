/*
 * Gives each support page category a numeric id, a display title and a sort position, all fixed
 * per constant by exhaustive when blocks.
 */
package no.mellalin.mclib.main.support

enum class PageCategory(val categoryId: Int)  {
    phoneSettingsAndCoverage(1000095), simPINPUK(1000096), mobileData(1000097),
    customerService(1000098), extraServices(1000099),
    invoice(1000100);

    fun getTitle(): String =
        when (this) {
            phoneSettingsAndCoverage -> "Mobil og dekning"
            simPINPUK -> "SIM, PIN & PUK"
            mobileData -> "Mobildata"
            customerService -> "Kundeforhold"
            extraServices -> "Ekstratjenester"
            invoice -> "Faktura"
        }

    /**
     * With the current declaration order this equals ordinal, so keep the two in step when
     * reordering constants.
     */
    fun getSortIndex(): Int =
        when (this) {
            phoneSettingsAndCoverage -> 0
            simPINPUK -> 1
            mobileData -> 2
            customerService -> 3
            extraServices -> 4
            invoice -> 5
        }
}
