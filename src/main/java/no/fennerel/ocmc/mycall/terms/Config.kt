package no.fennerel.ocmc.mycall.terms

object Config {
    /**
     * 86400 seconds per day times 365 days is 31,536,000 seconds.
     */
    val maxUserInfoAgeInSeconds = 86400L * 365 // 1 year
    val minUserInfoAgeInSecondsBeforeUpdate = 30L // Time to wait before updating again since last successful update

    // Key of the bundle that holds the price of the user selected product
    val productPriceBundleId = "priceOfSelectedProduct"

    val SUCCESSFUL_PAYMENT_STATUS = "0";

    val CustomerTypePrepaid = "PREPAID"


    /**
     * This is a var, so the zone can be changed at runtime.
     */
    var timeZoneOfDatesFromServer: String = "Europe/Oslo"

    enum class DeviceLanguage(val languageCode: String) {
        ENGLISH("en"),
        NORWEGIAN("nb"),
        POLISH("pl"),
        UKRAINIAN("uk")
    }

    /**
     * These are strings because they are sent as query parameters, as languageId in
     * TermsApiInterface.
     */
    enum class ApiLanguage(val languageCode: String) {
        ENGLISH("1"),
        NORWEGIAN("2"),
        POLISH("3"),
        UKRAINIAN("4")
    }

    /**
     * Unknown codes, for example "de", fall back to English, "1".
     */
    fun getLanguageId(deviceLanguage: String) : String {
        return if (deviceLanguage == DeviceLanguage.NORWEGIAN.languageCode) {
            ApiLanguage.NORWEGIAN.languageCode

        } else if (deviceLanguage == DeviceLanguage.POLISH.languageCode) {
            ApiLanguage.POLISH.languageCode

        } else if (deviceLanguage == DeviceLanguage.UKRAINIAN.languageCode) {
            ApiLanguage.UKRAINIAN.languageCode

        } else {
            ApiLanguage.ENGLISH.languageCode
        }
    }
}
