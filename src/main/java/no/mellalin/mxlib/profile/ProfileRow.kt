/*
 * Defines the profile screen's rows in display order, each with a title string and an icon
 * drawable resource. The adapter lists every entry in declaration order, and ProfileActivity maps
 * each entry to a destination.
 */
package no.mellalin.mxlib.profile

import no.mellalin.mxlib.R

enum class ProfileRow {
    PURCHASE_HISTORY,
    CARD_INFORMATION,
    CUSTOMER_SERVICE,
    PROMO,
    SIM,
    PRIVACY,
    TERMS,
    LOGOUT;

    fun getTitle(): Int {
        // This when expression must cover every entry, so adding a row forces both a title here
        // and an icon below.
        return when (this) {
            PURCHASE_HISTORY -> R.string.purchase_history_row_title
            CARD_INFORMATION -> R.string.card_info_title
            PROMO -> R.string.promo_screen_history_title
            SIM -> R.string.sim_title
            CUSTOMER_SERVICE -> R.string.faq_title
            PRIVACY -> R.string.consent_privacy_title
            TERMS -> R.string.terms_conditions_title
            LOGOUT -> R.string.logout_text
        }
    }

    fun getIconPath(): Int {
        return when (this) {
            PURCHASE_HISTORY -> R.drawable.ic_money_wallet_open
            CARD_INFORMATION -> R.drawable.ic_credit_card_1
            PROMO -> R.drawable.ic_promo_code_icon
            SIM -> R.drawable.ic_sim_card_2
            CUSTOMER_SERVICE -> R.drawable.ic_help_wheel
            PRIVACY -> R.drawable.ic_shield_lock
            TERMS -> R.drawable.ic_information_circle
            LOGOUT -> R.drawable.ic_login_2
        }
    }
}
