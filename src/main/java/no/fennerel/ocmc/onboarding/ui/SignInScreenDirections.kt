/*
 * Gives a typed handle to the argument-free action from the sign-in screen to the sign-in method
 * screen.
 */
package no.fennerel.ocmc.onboarding.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import no.fennerel.ocmc.onboarding.R

public class SignInScreenDirections private constructor() {
  public companion object {
    public fun actionSignInScreenToSignInMethodScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.action_sign_in_screen_to_sign_in_method_screen)
  }
}
