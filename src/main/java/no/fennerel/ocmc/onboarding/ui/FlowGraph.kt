/*
 * Maps each onboarding screen to the destination that follows it, separately for every phone
 * number type. Callers pass the user's type and the current screen; with no screen given, the flow
 * starts at the register screen. Most types end with e-mail, promo, input verification, then
 * porting pending, while PortingPending goes straight from register to porting pending.
 * MyCallPrepaid, Mixit and MyCallPostpaid go from register to the sign-in method screen, and after
 * password sign-in both MyCall types reach the postpaid conversion screen.
 */
package no.fennerel.ocmc.onboarding.ui

import no.fennerel.ocmc.onboarding.PhoneNumberType
import no.fennerel.ocmc.onboarding.R

object FlowGraph {
    /**
     * Returns a destination resource id. The null check comes first, so the type is ignored for
     * the opening screen. Screens are matched with is, so a subclass of a listed screen takes its
     * parent's branch. Example: for NotActivated, SimNumberScreen leads to
     * first_name_screen_destination and EmailScreen to language_screen_destination, so only this
     * type inserts a language step before promo.
     */
    fun nextTargetResId(type: PhoneNumberType, currentScreen: InputScreen? = null) = if (currentScreen == null) R.id.register_screen_destination else when (type) {
        is PhoneNumberType.NewNumber -> when (currentScreen) {
            is RegisterScreen -> R.id.new_phone_number_screen_destination
            is NewPhoneNumberScreen -> R.id.national_identity_number_screen_destination
            is NationalIdentityNumberScreen -> R.id.first_name_screen_destination
            is EmailScreen -> R.id.promoScreen
            is PromoScreen -> R.id.input_verification_screen_destination
            is InputVerificationScreen -> R.id.porting_pending_screen_destination
            else -> TODO("No destination for this Screen/PhoneNumberType")
        }
        is PhoneNumberType.NotActivated -> when (currentScreen) {
            is RegisterScreen -> R.id.national_identity_number_screen_destination
            is NationalIdentityNumberScreen -> R.id.sim_number_screen_destination
            is SimNumberScreen -> R.id.first_name_screen_destination
            is EmailScreen -> R.id.language_screen_destination
            is LanguageScreen -> R.id.promoScreen
            is PromoScreen -> R.id.input_verification_screen_destination
            is InputVerificationScreen -> R.id.porting_pending_screen_destination
            else -> TODO("No destination for this Screen/PhoneNumberType")
        }
        is PhoneNumberType.Porting -> when (currentScreen) {
            is RegisterScreen -> R.id.national_identity_number_screen_destination
            is NationalIdentityNumberScreen -> R.id.activation_date_screen_destination
            is EmailScreen -> R.id.promoScreen
            is ActivationDateScreen -> R.id.first_name_screen_destination
            is PromoScreen -> R.id.input_verification_screen_destination
            is InputVerificationScreen -> R.id.porting_pending_screen_destination
            else -> TODO("No destination for this Screen/PhoneNumberType")
        }
        is PhoneNumberType.PortingPending -> when (currentScreen) {
            is RegisterScreen -> R.id.porting_pending_screen_destination
            else -> TODO("No destination for this Screen/PhoneNumberType")
        }
        is PhoneNumberType.MyCallPrepaid -> when (currentScreen) {
            is RegisterScreen -> R.id.sign_in_method_screen_destination
            is SignInWithPasswordScreen -> R.id.convert_mycall_postpaid_screen_destination
            else -> TODO("No destination for this Screen/PhoneNumberType")
        }
        is PhoneNumberType.Mixit -> when (currentScreen) {
            is RegisterScreen -> R.id.sign_in_method_screen_destination
            else -> TODO("No destination for this Screen/PhoneNumberType")
        }
        is PhoneNumberType.MyCallPostpaid -> when (currentScreen) {
            is RegisterScreen -> R.id.sign_in_method_screen_destination
            is SignInWithPasswordScreen -> R.id.convert_mycall_postpaid_screen_destination
            else -> TODO("No destination for this Screen/PhoneNumberType")
        }
    }
}
