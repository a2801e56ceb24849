/*
 * Describes the navigation action from the sign-in-with-password screen to the postpaid conversion
 * screen, carrying one isPrepaid flag. As with the other directions classes, only the companion
 * factory can build the action, and it returns it as NavDirections.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle

import androidx.navigation.NavDirections

import no.fennerel.ocmc.onboarding.R

public class SignInWithPasswordScreenDirections private constructor() {
  private data class
      ActionSignInWithPasswordScreenDestinationToConvertMycallPostpaidScreenDestination(
    public val isPrepaid: Boolean
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_sign_in_with_password_screen_destination_to_convert_mycall_postpaid_screen_destination

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The destination receives the flag under the key "isPrepaid", so any argument reader for
        // that screen has to use this key.
        result.putBoolean("isPrepaid", this.isPrepaid)
        return result
      }
  }

  public companion object {
    public fun
        actionSignInWithPasswordScreenDestinationToConvertMycallPostpaidScreenDestination(isPrepaid:
        Boolean): NavDirections =
        ActionSignInWithPasswordScreenDestinationToConvertMycallPostpaidScreenDestination(isPrepaid)
  }
}
