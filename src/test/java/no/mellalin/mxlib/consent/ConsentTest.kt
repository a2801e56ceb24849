/*
 * Follows the analytics-consent choice from the dashboard's modal to the privacy screen and then
 * to a new dashboard. The modal is found among the shown dialogs as the one holding a reject
 * button. AnalyticsConsent's stored value goes from null before any choice, to true after OK, to
 * false after the privacy switch, and the last dashboard must show no modal.
 */
package no.mellalin.mxlib.consent

import android.app.AlertDialog
import android.content.Intent
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import no.mellalin.mxlib.AppStartTest
import no.mellalin.mxlib.R
import no.mellalin.mxlib.dashboard.DashboardActivity
import no.mellalin.mxlib.profile.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class ConsentTest : AppStartTest() {

    @Test
    fun theChoiceInTheConsentModalIsStoredAndCanBeChangedOnThePrivacyScreen() {
        // a user who never chose opens the dashboard: the consent modal can't be passed by
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().visible().get()
        look()
        assertNull(AnalyticsConsent.isConsentAccepted(dashboard))
        val modal = ShadowDialog.getShownDialogs().single { it.findViewById<Button>(R.id.rejectButton) != null } as AlertDialog
        // Back must not dismiss the modal, so a choice is required.
        modal.onBackPressed()
        assertTrue(modal.isShowing)
        click(modal.findViewById<Button>(R.id.okButton))
        assertFalse(modal.isShowing)
        assertEquals(true, AnalyticsConsent.isConsentAccepted(dashboard))

        // the privacy screen shows the choice; tapping the row switches it off
        val intent = Intent(dashboard, ContainerActivity::class.java).putExtra("destinationFragment", "privacy")
        val privacy = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().visible().get()
        val switch = privacy.findViewById<SwitchCompat>(R.id.switchButton)
        assertTrue(switch.isChecked)
        // The click goes to the row around the switch, and the row toggles the switch.
        click(privacy, R.id.switchLinearLayout)
        assertFalse(switch.isChecked)
        assertEquals(false, AnalyticsConsent.isConsentAccepted(privacy))
        look()

        // the next dashboard does not ask again
        ShadowDialog.reset()
        Robolectric.buildActivity(DashboardActivity::class.java).setup().visible().get()
        look()
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<Button>(R.id.rejectButton) != null })
    }
}
