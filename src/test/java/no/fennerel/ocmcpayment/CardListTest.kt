/*
 * Exercises the stored-card list of the payment module. cardList signs in, has OCMCPayment start
 * CardListActivity from the caller, builds that activity from the intent and waits for its rows.
 * Adding a card hands off to NewPaymentActivity for result, and browseTerminal posts to the card
 * terminal; the payment's result is then fed back to the list. Deleting goes through the row's
 * more menu and a confirm dialog against PaymentEndpoints' card store for 40000001. This includes
 * a delete the backend refuses and a card page left before its reply arrives.
 */
package no.fennerel.ocmcpayment

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.CardTerminal
import backend.PaymentEndpoints
import backend.StubServer
import no.fennerel.ocmcpayment.ui.paymentmethods.CardListActivity
import no.fennerel.ocmcpayment.ui.cardpayment.CardPaymentScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CardListTest : PaymentHost() {

    /** As the profile's card row opens it; gives the list once the stored cards are shown. */
    private fun cardList(): CardListActivity {
        signIn()
        OCMCPayment.startShowCardList(caller, null)
        // startShowCardList only starts an intent on the caller, so the test builds
        // CardListActivity itself from that intent.
        val intent = shadowOf(caller).nextStartedActivity
        val cards = Robolectric.buildActivity(CardListActivity::class.java, intent).setup().get()
        waitUntil("the cards", cards) { cards.findViewById<RecyclerView>(R.id.cardsRecyclerView).childCount > 0 }
        return cards
    }

    @Test
    fun addsACardThroughTheCardPage() {
        // The terminal is set to approve before the card page posts to it.
        CardTerminal.approve()
        val cards = cardList()
        assertTrue(cards.window.decorView.texts().contains("Mastercard 5678, 11/27"))

        cards.click(cards.getString(R.string.card_add_title))
        val started = shadowOf(cards).nextStartedActivityForResult
        // The card page is started for result with request code 2, and the result must later be
        // delivered with that same intent.
        assertEquals(2, started.requestCode)
        val payment = Robolectric.buildActivity(NewPaymentActivity::class.java, started.intent).setup().get()
        // browseTerminal needs CardPaymentScreen's view and cardData, so it waits until the page's
        // view exists.
        waitUntil("the card page", payment) { (payment.screen as? CardPaymentScreen)?.view != null }
        payment.browseTerminal()
        waitUntil("the stored card", payment) { payment.findViewById<android.view.View>(R.id.paymentReminderTextView)?.isShown == true }
        assertTrue(payment.window.decorView.texts().contains(payment.getString(R.string.card_is_stored)))
        payment.findViewById<Button>(R.id.close).performClick()

        // Hands the payment activity's own result code and intent back to the list, as Android
        // would after close finishes it.
        shadowOf(cards).receiveResult(started.intent, shadowOf(payment).resultCode, shadowOf(payment).resultIntent)
        waitUntil("the new card in the list", cards) { cards.window.decorView.texts().contains("VISA 4242, 12/28") }
        assertEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)
    }

    /** Removes the list's card by its "more" menu, and confirms. */
    private fun CardListActivity.deleteTheCard() {
        findViewById<ImageButton>(R.id.moreButton).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        menu.performItemClick(null, 0, 0)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirmation is on the dialog's negative button.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    }

    @Test
    fun leavingBeforeTheCardPageOpensKeepsTheList() {
        val cards = cardList()
        cards.click(cards.getString(R.string.card_add_title))
        val started = shadowOf(cards).nextStartedActivityForResult
        // a slow backend: it answers once the user has left (the stand-in's payment area waits for its state)
        synchronized(StubServer.state) {
            val payment = Robolectric.buildActivity(NewPaymentActivity::class.java, started.intent).setup()
            // Waits only until the POST has been received, not answered, so the user leaves while
            // the reply is still outstanding.
            waitUntil("the card page asked for") { StubServer.requests.any { it.method == "POST" && it.path == "/api/payments/profiles" } }
            payment.leave()
        }
        // After the lock is released, the delayed replies reach an activity that has already been
        // destroyed; the list behind it must still show its card.
        repliesArrive()

        assertTrue(cards.window.decorView.texts().contains("Mastercard 5678, 11/27"))
    }

    @Test
    fun deletesACardTheUserConfirms() {
        val cards = cardList()

        cards.deleteTheCard()

        waitUntil("the card gone") { !cards.window.decorView.texts().contains("Mastercard 5678, 11/27") }
        // The card must be gone from the backend's store for this number, not only from the
        // screen, and the add row must stay shown.
        assertTrue(PaymentEndpoints.cards(StubServer.state, "40000001").isEmpty())
        assertTrue(cards.window.decorView.texts().contains(cards.getString(R.string.card_add_title)))
    }

    @Test
    fun aDeleteTheBackendRefusesEndsItsProgress() {
        val cards = cardList()
        // meanwhile the card was removed on another of the user's phones
        PaymentEndpoints.cards(StubServer.state, "40000001").clear()

        cards.deleteTheCard()

        // Even when the DELETE fails, the progress bar must be hidden and the card must stay
        // listed.
        waitUntil("the end of the delete's progress", cards) { !cards.findViewById<View>(R.id.deleteProgressBar).isShown }
        assertTrue(StubServer.requests.any { it.method == "DELETE" })
        assertTrue(cards.window.decorView.texts().contains("Mastercard 5678, 11/27"))
    }
}
