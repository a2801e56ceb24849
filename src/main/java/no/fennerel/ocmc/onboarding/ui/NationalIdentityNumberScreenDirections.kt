/*
 * Builds the navigation directions that leave the national identity number screen. The constructor
 * is private, so callers use only the companion factories. Two of them return argument-less
 * ActionOnlyNavDirections. The help action carries showSSNDetails and title in a Bundle.
 */
package no.fennerel.ocmc.onboarding.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import no.fennerel.ocmc.onboarding.R

class NationalIdentityNumberScreenDirections private constructor() {
  /**
   * Being a data class, two instances with the same arguments compare equal.
   */
  private data class ActionNationalIdentityNumberScreenDestinationToHelpNavigation(
    public val showSSNDetails: Boolean = true,
    public val title: String = " "
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_national_identity_number_screen_destination_to_help_navigation

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("showSSNDetails", this.showSSNDetails)
        result.putString("title", this.title)
        return result
      }
  }

  public companion object {
    public fun
        actionNationalIdentityNumberScreenToNewPhoneNumberScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.action_national_identity_number_screen_to_new_phone_number_screen)

    public fun
        actionNationalIdentityNumberScreenToFirstNameScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.action_national_identity_number_screen_to_first_name_screen)

    /**
     * The defaults here match those of the data class, so calling it with no arguments gives
     * showSSNDetails true and the same title.
     */
    public fun actionNationalIdentityNumberScreenDestinationToHelpNavigation(
      showSSNDetails: Boolean = true,
      title: String = " "
    ): NavDirections =
        ActionNationalIdentityNumberScreenDestinationToHelpNavigation(showSSNDetails, title)
  }
}
