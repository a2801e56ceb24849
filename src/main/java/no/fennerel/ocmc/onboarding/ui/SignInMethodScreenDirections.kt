/*
 * Describes the navigation action from the sign-in method screen to the sign-in-with-password
 * screen, carrying one isPassword flag. The private constructor and private data class mean
 * callers can only get this action as a plain NavDirections from the companion factory.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle

import androidx.navigation.NavDirections

import no.fennerel.ocmc.onboarding.R

public class SignInMethodScreenDirections private constructor() {
  private data class ActionSignInMethodScreenDestinationToSignInWithPasswordScreenDestination(
    public val isPassword: Boolean
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_sign_in_method_screen_destination_to_sign_in_with_password_screen_destination

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The key "isPassword" must match the one SignInWithPasswordScreenArgs.fromBundle reads,
        // or that call throws.
        result.putBoolean("isPassword", this.isPassword)
        return result
      }
  }

  public companion object {
    public fun
        actionSignInMethodScreenDestinationToSignInWithPasswordScreenDestination(isPassword: Boolean):
        NavDirections =
        ActionSignInMethodScreenDestinationToSignInWithPasswordScreenDestination(isPassword)
  }
}
