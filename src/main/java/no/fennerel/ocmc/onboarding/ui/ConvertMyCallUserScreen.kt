/*
 * Input screen with its own layout, otherwise using InputScreen's behavior unchanged.
 */
package no.fennerel.ocmc.onboarding.ui

import no.fennerel.ocmc.onboarding.R

class ConvertMyCallUserScreen: InputScreen(R.layout.fragment_convert_mycall_user_screen){

}
