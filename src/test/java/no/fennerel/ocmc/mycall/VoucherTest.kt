/*
 * Tests redeeming a voucher code on the container-hosted voucher screen, signed in before each
 * test as a seeded subscriber with an in-memory token. Screen tests type a code, tap Activate and
 * wait for one of three outcomes: a started success activity, an error panel on the screen, or an
 * alert dialog. Other tests cover five cases: leaving in mid-request, swapping the fragment out,
 * the view model's mapping of each refusal to its own text, missing credentials, and codes too
 * short to send.
 */
package no.fennerel.ocmc.mycall

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.StandInTest
import backend.StubServer
import kotlinx.coroutines.runBlocking
import no.fennerel.ocmc.mycall.voucher.BaseActivity
import no.fennerel.ocmc.mycall.voucher.VoucherError
import no.fennerel.ocmc.mycall.voucher.VoucherSuccessActivity
import no.fennerel.ocmc.mycall.voucher.VoucherViewModel
import no.mellalin.mclib.main.support.Resource
import no.mellalin.mxlib.profile.ContainerActivity
import no.fennerel.ocmc.network.Network
import no.fennerel.ocmc.network.storage.NetworkStorage
import no.fennerel.ocmc.network.util.TokenStoreType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class VoucherTest : StandInTest() {

    @Before
    fun signIn() = runBlocking<Unit> {
        // JUnit runs the superclass @Before first, so this sign-in follows StandInTest's reset of
        // the server and token store.
        Network.auth.loginWithPassword("40000002", "vinter2024", TokenStoreType.MEMORY)
    }

    /** The voucher screen, as the purchase screen's voucher row opens it. */
    private fun voucherScreen(): BaseActivity {
        val host = containerFor("voucher")
        // Lets the transaction that puts the voucher fragment into the container run before any
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return host
    }

    private fun BaseActivity.redeem(code: String) {
        findViewById<EditText>(R.id.voucherEditText).setText(code)
        // Does not wait for the reply; each caller waits for its own outcome.
        findViewById<Button>(R.id.activateButton).performClick()
    }

    @Test
    fun aGoodVoucherIsRedeemedOnceThenAnswersAsUsed() {
        val host = voucherScreen()
        host.redeem("1234567890123")
        // The success screen is started for a result, so an entry in that queue means the server
        // has accepted the code.
        waitUntil { shadowOf(host).peekNextStartedActivityForResult() != null }

        val started = shadowOf(host).nextStartedActivityForResult
        // Robolectric records started activities without running them, so the success screen is
        // built from the captured intent.
        val success = Robolectric.buildActivity(VoucherSuccessActivity::class.java, started.intent).setup().get()
        assertEquals(host.getString(R.string.voucher_activated), success.findViewById<TextView>(R.id.paymentCompletedTextView).text)
        assertEquals(host.getString(R.string.activate_success), success.findViewById<TextView>(R.id.paymentReminderTextView).text)
        success.findViewById<Button>(R.id.close).performClick()
        assertTrue(success.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(success).resultCode)
        // back from the receipt, the voucher screen is left
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(host.isFinishing)

        val again = voucherScreen()
        // The same code a second time is now known to the server as used, so the error panel
        // appears instead of a new screen.
        again.redeem("1234567890123")
        // The wait ends once the error panel's reminder view can be found.
        waitUntil { again.findViewById<TextView?>(R.id.payment_reminder) != null }
        assertEquals(again.getString(R.string.voucher_error_title), again.findViewById<TextView>(R.id.payment_completed).text)
        assertEquals(again.getString(R.string.activate_already_used), again.findViewById<TextView>(R.id.payment_reminder).text)
        again.findViewById<Button>(R.id.close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing the error panel brings the Activate button back for another code.
        assertEquals(View.VISIBLE, again.findViewById<Button>(R.id.activateButton).visibility)
    }

    @Test
    fun leavingWhileAVoucherIsRedeemedDoesNotCrash() {
        // Built here rather than through containerFor so the controller is kept for pause, stop
        // and destroy.
        val screen = Robolectric.buildActivity(ContainerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ContainerActivity::class.java).putExtra("destinationFragment", "voucher"))
            .setup()
        shadowOf(Looper.getMainLooper()).idle()
        screen.get().redeem("1234567890123")
        // the user goes back before the answer has come (the main looper has not run it)
        val crashes = crashesWhile {
            // crashesWhile collects anything thrown on the main thread meanwhile, such as a late
            // reply reaching destroyed views.
            screen.get().onBackPressed()
            screen.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Comparing with an empty list puts any crashes into the failure message.
        assertEquals(emptyList<Throwable>(), crashes)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aVoucherScreenReplacedInItsWindowLeavesNoLayoutListenerBehind() {
        val host = voucherScreen() as ContainerActivity
        // Replaces the voucher fragment with the support fragment in the same container.
        host.startFragment(host.newInstanceFor("support"))
        shadowOf(Looper.getMainLooper()).idle()
        // the window's next layout pass no longer reaches the voucher screen, whose view is gone
        host.window.decorView.requestLayout()
        // The test has no assertion; it passes as long as nothing throws while the looper runs for
        // a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun eachRefusalGivesItsOwnText() = runBlocking {
        // Calls the view model directly, with no screen. Each code is seeded on the server to be
        // refused for a different reason, and the cast fails the test if a result is not an
        // InvalidCode failure.
        val viewModel = VoucherViewModel()
        val texts = listOf("3333333333333", "4444444444444", "9999999999999").map {
            ((viewModel.redeemVoucher(it) as Resource.Failure).error as VoucherError.InvalidCode).descriptionId
        }
        // The texts come out in the order of the codes: not usable, no products, invalid voucher.
        assertEquals(listOf(R.string.activate_not_usable, R.string.activate_has_no_products, R.string.activate_invalid_voucher), texts)
    }

    @Test
    fun withoutStoredCredentialsTheGenericErrorShows() {
        // Clears the token and credentials that the @Before sign-in stored, so there is nothing to
        // authenticate the redeem with.
        NetworkStorage.clearAll()
        val host = voucherScreen()
        host.redeem("1234567890123")
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }

        assertEquals(View.VISIBLE, host.findViewById<Button>(R.id.activateButton).visibility)
        // The request log shows that the failure came before any redeem call was sent.
        assertTrue(StubServer.requests.none { it.path.endsWith("/redeemVoucher") })
    }

    @Test
    fun anEmptyOrShortCodeIsRefusedBeforeAnyCall() {
        val host = voucherScreen()
        val button = host.findViewById<Button>(R.id.activateButton)
        // With the field empty the button starts disabled; twelve digits keep it disabled and
        // thirteen enable it.
        assertFalse(button.isEnabled)
        host.findViewById<EditText>(R.id.voucherEditText).setText("123456789012")
        assertFalse(button.isEnabled)
        // the keyboard's Enter does not send it either
        host.findViewById<EditText>(R.id.voucherEditText).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        shadowOf(Looper.getMainLooper()).idle()
        host.findViewById<EditText>(R.id.voucherEditText).setText("1234567890123")
        assertTrue(button.isEnabled)
        // Neither the disabled button nor Enter sent a request.
        assertTrue(StubServer.requests.none { it.path.endsWith("/redeemVoucher") })
    }
}
